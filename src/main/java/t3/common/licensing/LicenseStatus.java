/*
 * Base licence status: a plain instance, such as the shared UNKNOWN, is never valid, and
 * subclasses override isValidStatus.
 */
package t3.common.licensing;

/**
 * What resolving a licence gave. UNKNOWN is no licence; a parsed licence says itself whether it is
 * valid.
 */
public class LicenseStatus {

    public static final LicenseStatus UNKNOWN = new LicenseStatus();

    public boolean isValidStatus() {
        return false;
    }
}
