package t3.common.license2;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.pmw.tinylog.Logger;

/**
 * Provides signature techniques.
 * Creates and verifies signed strings.
 *
 */
public class SignedLicenseToken {

    /**
     * Signed string data.
     */
    private String signedString = null;

    /**
     * Initial input data.
     */
    private String payload = null;

    /**
     * Verification value.
     */
    private boolean valid = false;


    /**
     * @return plain retrieved container string.
     */
    public String getSignedString() {
        return this.signedString;
    }

    /**
     * @return initial data.
     */
    public String getPayload() {
        return this.payload;
    }

    public boolean isValid() {
        return this.valid;
    }

    private SignedLicenseToken() { }


    /**
     * Factory method.
     * Parses signed data.
     *
     * @param signedString container string.
     * @param pub A non-null public key.
     * @return a token instance, with 'false' as valid if the signature does not match.
     *
     * @throws IllegalArgumentException on wrong input.
     */
    public static SignedLicenseToken parseSigned(String signedString, PublicKey pub)
    throws IllegalArgumentException
    {
        SignedLicenseToken signed = new SignedLicenseToken();
        // The raw input is recorded before the null checks and before stripping.
        signed.signedString = signedString;
        signed.valid = false;

        if (null == signedString || null == pub) {
            throw new IllegalArgumentException("One of the arguments is null.");
        }

        // Removes line breaks and other non-Base64 characters that wrapped or pasted keys may
        // contain.
        signedString = SignedLicenseToken.stripNonBase64(signedString);

        String[] parts = signedString.split("\\\\");
        if (parts.length != 3) {
            throw new IllegalArgumentException("signedString is not readable.");
        }

        byte[] sigVersionArray, sigPayloadArray, sigSignatureArray;
        try {
            BaseEncoding base64 = BaseEncoding.base64();
            sigVersionArray = base64.decode(parts[0]);
            // An empty version part yields a token marked invalid instead of an exception.
            if (sigVersionArray.length == 0) {
                return signed;
            }
            sigPayloadArray = base64.decode(parts[1]);
            sigSignatureArray = base64.decode(parts[2]);
        }
        catch(IllegalArgumentException ex) {
            IllegalArgumentException iaex = new IllegalArgumentException("signedString is not readable.");
            iaex.initCause(ex);
            throw iaex;
        }

        // Verify algorithm version; only version 3 is accepted.
        if (sigVersionArray[0] != 3) {
            throw new IllegalArgumentException("signedString is not readable (version mismatch).");
        }

        try {
            // Verify the contents.
            Signature sig = null;
            sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(pub);
            sig.update(sigPayloadArray);
            // A signature mismatch is not an exception; it yields a token with valid false and no
            // payload.
            if (!sig.verify(sigSignatureArray)) {
                return signed;
            }
            else {
                // The payload is only set once the signature matches, so an invalid token always
                // has a null payload.
                signed.payload = new String(sigPayloadArray,"UTF-8");
                signed.valid = true;
                return signed;
            }
        }
        catch(
            NoSuchAlgorithmException |
            InvalidKeyException      |
            SignatureException       |
            UnsupportedEncodingException ex)
        {
            IllegalArgumentException iaex = new IllegalArgumentException("signedString is not readable.");
            iaex.initCause(ex);
            throw iaex;
        }

    }

    /**
     * Factory method.
     * Generates a signed string with the given private key.
     *
     *
     * @param payload some data.
     * @param priv A non-null private key.
     * @return a token instance, with 'false' as valid on signing failures, or null on encoding failures.
     */
    public static SignedLicenseToken sign(
        String payload,
        PrivateKey priv
    ) {
        SignedLicenseToken signed = new SignedLicenseToken();
        signed.payload = payload;
        signed.valid = false;

        // Must match the version byte checked in parseSigned, or signed strings won't parse.
        final byte[] sigVersionArray = new byte[] { 0x03 }; // signature format version 3.


        // Convert input string to a byte array.
        byte[] sigPayloadArray;
        try
        {
            sigPayloadArray = payload.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
            Logger.error(ex, "Encoding failure");
            // Returns null here, unlike the other failure paths, which return a token with valid
            // false.
            return null;
        }

        // Generate a SHA256 signature in RSA cipher.
        byte[] sigSignatureArray;
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(priv);
            sig.update(sigPayloadArray);
            sigSignatureArray = sig.sign();
        }
        catch(
            NoSuchAlgorithmException |
            InvalidKeyException      |
            SignatureException ex) {
            Logger.error(ex,"Encryption failure");
            // Signing failure returns a token with a payload but no signed string.
            return signed;
        }

        BaseEncoding base64 = BaseEncoding.base64();

        // Encode the parts as BASE 64 characters.
        // Compose all the parts together.
        try {
            String sigVersion   = base64.encode(sigVersionArray);
            String sigPayload   = base64.encode(sigPayloadArray);
            String sigSignature = base64.encode(sigSignatureArray);

            // Backslashes match the separator that parseSigned splits on.
            signed.signedString = stripNonBase64(String.format("%s\\%s\\%s", sigVersion, sigPayload, sigSignature));
            signed.valid = true;
        }
        catch(IllegalArgumentException ex) {
            Logger.error(ex,"Encryption failure");
        }
        return signed;
    }

    /**
     * Extracts the satisfactory key string from a delimited string #...#...#..#..#
     */
    private static String extractSignedPart(String signedString) {
        // Same '#' part selection as LicenseReports.extractLicenseKey, but without stripping
        // characters.
        String key = signedString;
        String[] parts = signedString.split("#");
        if (parts.length > 2) {
            key = parts[parts.length - 2];
        }
        else if (parts.length == 2) {
            key = parts[1];
        }
        return key;
    }

    /**
     * Removes any characters other than BASE-64 characters and backslashes.
     */
    private static String stripNonBase64(String signedString) {
        return signedString.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
    }
}
