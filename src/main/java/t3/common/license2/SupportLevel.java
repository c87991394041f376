/*
 * Lists license support levels and maps each to display text; the license report prints it only
 * for PRIORITY and COMPLIMENTARY.
 */
package t3.common.license2;

/**
 * Enumerates support level
 *
 */
public enum SupportLevel {

  UNDEFINED,
  PRIORITY,
  COMPLIMENTARY;

  public String toDescriptionString() {
    switch(this) {
      // Default falls through to UNDEFINED, so any unmatched level gives empty text.
      default:
      case UNDEFINED:
        return "";
      case PRIORITY:
        return "Priority Support";
      case COMPLIMENTARY:
        return "Basic Support";
    }
  }
}
