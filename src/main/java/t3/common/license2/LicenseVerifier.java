package t3.common.license2;

import java.security.PublicKey;

import org.pmw.tinylog.Logger;

/**
 * Collects data for parsing
 * and also parses binary signed token.
 *
 */
public class LicenseVerifier {
    /**
     * An altered format of an original signed string.
     */
    private String keyText = null;


    /**
     * Contains the result of verification.
     */
    private SignedLicenseToken token;

    /**
     * Strips all delimiters, including preceding empty lines.
     *
     * @param keyText the raw key text.
     */
    public void setKeyText(String keyText) {
        // Stores only the extracted and stripped Base64 part, and this form is what toLicense
        // attaches to the license.
        this.keyText = LicenseReports.extractLicenseKey(keyText);
    }

    /**
     * Verifies the token with the provided public key.
     *
     * @param key an RSA public key.
     * @return true on verify success. Otherwise false.
     *
     */
    public boolean verify(PublicKey key) {
        // With no key text or public key this returns false and leaves any earlier token in place.
        if (null == this.keyText || null == key) {
            return false;
        }
        else {
            try {
                this.token = SignedLicenseToken.parseSigned(this.keyText, key);
            }
            catch(IllegalArgumentException ex) {
                Logger.error(ex,"License key verification failed");
                return false;
            }
            return this.token.isValid();
        }
    }

    /**
     * Retrieves status of the last verification.
     *
     * @return true if verification succeeded.
     */
    public boolean isVerified() {
        if (null == this.token) {
            return false;
        }
        return this.token.isValid();
    }

    /**
     * @return the license specification if validation was successful. Otherwise null.
     */
    public String getPayload() {
        String payload = null;
        // Null is returned unless the last verification succeeded.
        if (null != this.token && this.token.isValid()) {
            payload = this.token.getPayload();
        }
        return payload;
    }

    /**
     * Converts a token data instance into a corresponding license
     * object. Hides the internal representation.
     * @return null if the license could not be created.
     */
    public License toLicense(LicenseManager ofManager) {
        // When verification failed, the payload passed here is null.
        License lic = License.create(ofManager, this.getPayload());
        if (null == lic) {
            return null;
        }
        lic.setKey(this.keyText);
        return lic;
    }
}
