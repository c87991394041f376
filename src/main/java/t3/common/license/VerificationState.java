/*
 * Names the three verification states that this package uses.
 */
package t3.common.license;

public enum VerificationState {
  VERIFIED, NEVER_VERIFIED, NEEDS_REVERIFICATION
}
