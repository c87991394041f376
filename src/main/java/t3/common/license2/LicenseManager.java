package t3.common.license2;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.pmw.tinylog.Logger;

import t3.common.licensing.LicenseStatus;
import t3.common.licensing.Product;
import t3.common.licensing.store.DefaultLicenseStore;
import t3.common.licensing.store.LicenseStore;
import t3.common.licensing.store.windows.WindowsRegistryStore;
import t3.utils.Edition;

public class LicenseManager {

    /// -------------------------------------------------------
    /// Data members.
    /// -------------------------------------------------------

    private final Product host; // software product with which this manager is related.
    private LicenseStore store; // place keeper
    private final Optional edition; // specified product edition.
    private final String storageKey; // key used to store information

    /// -------------------------------------------------------
    /// Constructors.
    /// -------------------------------------------------------

    public LicenseManager(Product host, Edition edition) {
        this.host = host;
        this.edition = Optional.of(edition);
        // Edition-specific managers always use the fixed storage key "license".
        this.storageKey = "license";
        this.setStore(null);
    }

    public LicenseManager(Product host, final String storageKey) {
        this.host = host;
        // Without an edition, store and registry lookups behave as for ENTERPRISE.
        this.edition = Optional.empty();
        this.storageKey = storageKey;
        this.setStore(null);
    }

    /**
     * Sets storage. Erases previously provided.
     */
    public void setStore(LicenseStore store) {
        // A null store falls back to a default store for this manager's edition, ENTERPRISE when
        // none is set.
        if (null == store) {
            this.store = new DefaultLicenseStore((Edition)this.edition.orElse(Edition.ENTERPRISE));
        }
        else {
            this.store = store;
        }
    }

    /// -------------------------------------------------------
    /// Access.
    /// -------------------------------------------------------

    /**
     * Chooses the most appropriate license key available for resolution.
     * @return a status value.
     */
    private LicenseStatus resolveLicense() {
        // A registry key takes priority; the store is only read when the registry gives UNKNOWN.
        LicenseStatus status = this.loadRegistryLicense();
        if (status == LicenseStatus.UNKNOWN) {
            status = this.loadStoredLicense();
        }
        return status;
    }

    /**
     * Loads a previously registered key from the Windows registry.
     * @return a status indicating resolution result.
     */
    public LicenseStatus loadRegistryLicense() {
        String key = null;
        // The registry is only read on Windows, and only for ENTERPRISE or edition-less managers.
        if (SystemUtils.IS_OS_WINDOWS && this.edition.orElse(Edition.ENTERPRISE) == Edition.ENTERPRISE) {
            key = new WindowsRegistryStore().read(this.storageKey);
        }
        if (null == key) {
            return LicenseStatus.UNKNOWN;
        }
        else {
            LicenseStatus status = LicenseStatus.UNKNOWN;
            try {
                status = this.parseLicense(key);
                if (status.isValidStatus()) {
                    return status;
                }
                else {
                    status = LicenseStatus.UNKNOWN;
                }
            }
            catch(SecurityException ex) {
                Logger.error(ex,"Previously stored license key can't be decoded.");
            }
            return status;
        }
    }

    /**
     * Loads a previously registered key from the
     * license store.
     *
     * @return a status indicating resolution result.
     */
    private LicenseStatus loadStoredLicense() {
        String key = null;
        key = this.store.read(this.storageKey);
        if (null == key) {
            return LicenseStatus.UNKNOWN;
        }
        else {
            LicenseStatus status = LicenseStatus.UNKNOWN;
            try {
                status = this.parseLicense(key);
            }
            catch(SecurityException ex) {
                Logger.error(ex,"Previously stored license key can't be decoded");
            }
            return status;
        }
    }

    /**
     * Creates a valid License instance from a provided string.
     * Returns null for invalid arguments.
     *
     * @param key to parse. May start with empty lines.
     * @return the new License instance on success.
     * @throws SecurityException on decoding and verification failures.
     */
    public License parseLicense(String key)
    throws SecurityException
    {
        return this.verifyLicense(key).toLicense(this);
    }

    /**
     * Throws SecurityException whenever verification fails, so callers never get an unverified
     * verifier.
     */
    private LicenseVerifier verifyLicense(final String rawKeyString) {
        PublicKey pubKeyObject = t3.common.license.LicenseKeyProvider.getProvider().getPublicKey();
        LicenseVerifier verifier = new LicenseVerifier();
        verifier.setKeyText(rawKeyString);
        verifier.verify(pubKeyObject);
        if (!verifier.isVerified()) {
            throw new SecurityException("License verification failed.");
        }
        return verifier;
    }

    /**
     * Saves license key that is verified.
     * Throws security exceptions on key corruption.
     *
     * @param key parse and turn into the current license.
     * @throws SecurityException on decoding/verification failures.
     */
    public void registerLicense(String key)
    throws SecurityException
    {
        // Parsing first means an invalid key throws before anything is written to the store.
        this.parseLicense(key);
        // Signed key verified.
        key = LicenseReports.extractLicenseKey(key);
        try {
            this.store.write(this.storageKey, key);
        }
        catch(IOException ex) {
            Logger.error(ex, "Failed to save the registered license");
        }
    }

    /**
     * Deletes old license key and reverts state to initial.
     */
    public void removeLicense() {
        try {
            this.store.remove(this.storageKey);
        }
        catch(IOException ex) {
            Logger.error(ex, "failed to delete the registered license");
        }
        // Resolving again after removal lets the registry or a remaining store entry take effect;
        // the result is discarded.
        try {
            this.resolveLicense();
        }
        catch(SecurityException ex) {
            Logger.error(ex, "Unexpected but not critical failure after deleting a license");
        }
    }

    public LicenseStatus getLicenseStatus() {
        return this.resolveLicense();
    }

    public boolean hasStoredLicense() {
        String key = this.store.read(this.storageKey);
        if (key == null) {
            return false;
        }
        else {
            return this.isValidLicense(key);
        }
    }

    public boolean isValidLicense(String keyCandidate) {
        String payload;
        try {
            payload = this.verifyLicense(keyCandidate).getPayload();
        }
        catch(Exception ex) {
            return false;
        }
        return License.isValidPayload(payload);
    }

    /**
     * @return the host product.
     */
    public Product getHost() {
        return this.host;
    }

    /**
     * @return the related edition.
     */
    public Optional getEdition() {
        return this.edition;
    }
}
