/*
 * Provides one shared public key for the process. getProvider always returns the same instance.
 * The first getPublicKey call reads the resource, strips whitespace, decodes the base64 and builds
 * an RSA key, which is then cached.
 */
package t3.common.license;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The product's public RSA key that licence keys are verified with, shipped as the resource
 * license-public.key (X.509, base64).
 */
public class LicenseKeyProvider {

    private static final LicenseKeyProvider PROVIDER = new LicenseKeyProvider();

    /**
     * This stays null until a load succeeds, so a failed load is tried again on the next call.
     */
    private PublicKey publicKey;

    public static LicenseKeyProvider getProvider() {
        return PROVIDER;
    }

    public synchronized PublicKey getPublicKey() {
        // Being synchronized means two first callers cannot both read the resource or overwrite
        // each other's key.
        if (publicKey == null) {
            try {
                String text = Resources.toString(LicenseKeyProvider.class.getResource("license-public.key"), StandardCharsets.US_ASCII);
                // Removing all whitespace lets the resource file wrap the base64 over several
                // lines.
                byte[] der = BaseEncoding.base64().decode(text.replaceAll("\\s", ""));
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            } catch (IOException | GeneralSecurityException e) {
                // The checked read and key-spec failures are rethrown unchecked, so callers of
                // getPublicKey need no try block.
                throw new IllegalStateException("The licence public key can't be read", e);
            }
        }
        return publicKey;
    }
}
