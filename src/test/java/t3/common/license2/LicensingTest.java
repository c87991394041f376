/*
 * Covers the signed licence chain. SignedLicenseToken signs a key=value payload into three
 * backslash separated base64 parts. LicenseVerifier strips the report decoration and checks the
 * signature against a given public key. License.create reads the payload into fields, and
 * LicenseReports prints a licence and extracts its key again. LicenseManager must refuse both
 * entered and stored keys, because every key here is signed with a freshly generated pair.
 */
package t3.common.license2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.common.licensing.LicenseStatus;
import t3.common.licensing.Product;
import t3.common.licensing.store.DefaultLicenseStore;
import t3.utils.Edition;

class LicensingTest
{
  /**
   * The payload is newline separated key=value lines. The end year lies far ahead so the licence
   * counts as current, and modules is built from four flags by ModuleFlags.joinModules.
   */
  static final String PAYLOAD = "customer=Ann Lee\ncompany=ACME\neditions=PRO,ENTERPRISE\nusers=5\nstart=2020-01-01\nend=2999-12-31\n"
      + "support=PRIORITY\nmodules=" + ModuleFlags.joinModules(true, false, true, false) + "\n";

  static KeyPair keyPair() throws Exception
    {
      // A fresh 2048-bit RSA pair per call, so each call gives an unrelated key.
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
    }

  @Test
  void everyEnteredKeyIsRefusedAndNothingIsStored() throws Exception
    {
      // A key signed with any private key: the product's public key has no private half anywhere.
      String key = SignedLicenseToken.sign(PAYLOAD, keyPair().getPrivate()).getSignedString();
      LicenseManager manager = new LicenseManager(new Product("Nimbus Workbench"), Edition.PRO);
      DefaultLicenseStore store = new DefaultLicenseStore(Edition.PRO);
      manager.setStore(store);
      // A well-formed key with a foreign signature and unparseable text both throw
      // SecurityException, and neither reaches the store.
      assertThrows(SecurityException.class, () -> manager.registerLicense(key));
      assertThrows(SecurityException.class, () -> manager.registerLicense("garbage"));
      assertNull(store.read("license"));
      assertFalse(manager.isValidLicense(key));
      assertFalse(manager.hasStoredLicense());
      assertSame(LicenseStatus.UNKNOWN, manager.getLicenseStatus());

      // A key put in the store by other means is not taken either, and removal clears it.
      store.write("license", key);
      assertFalse(manager.hasStoredLicense());
      assertSame(LicenseStatus.UNKNOWN, manager.getLicenseStatus());
      manager.removeLicense();
      assertNull(store.read("license"));
    }

  @Test
  void tokensVerifyOnlyWithTheirKeyAndFormat() throws Exception
    {
      KeyPair pair = keyPair();
      SignedLicenseToken signed = SignedLicenseToken.sign(PAYLOAD, pair.getPrivate());
      assertTrue(signed.isValid());
      // The signed string splits into three parts on a single backslash; the regex needs four
      // backslashes in Java source.
      String[] parts = signed.getSignedString().split("\\\\");
      assertEquals(3, parts.length);

      // Wrapped in '#' and line breaks as a report prints it, the key still verifies.
      LicenseVerifier verifier = new LicenseVerifier();
      // Leading dashes, the '#' markers and a line break inside the middle part are all tolerated
      // by setKeyText.
      verifier.setKeyText("---\n#" + parts[0] + "\\" + parts[1].substring(0, 10) + "\n" + parts[1].substring(10) + "\\" + parts[2] + "#\n");
      assertTrue(verifier.verify(pair.getPublic()));
      assertEquals(PAYLOAD, verifier.getPayload());
      // The editions keep their listed order, and the licence key is the undecorated signed
      // string.
      License license = verifier.toLicense(null);
      assertEquals(List.of(Edition.PRO, Edition.ENTERPRISE), license.getEditions());
      assertEquals(signed.getSignedString(), license.getKey());

      // A failed verify also clears the payload left by the earlier success.
      assertFalse(verifier.verify(keyPair().getPublic()));
      assertNull(verifier.getPayload());

      // Re-encoding a changed payload keeps the format valid but breaks the signature, so the
      // token is invalid and exposes no payload.
      String changed = BaseEncoding.base64().encode(PAYLOAD.replace("users=5", "users=9").getBytes(StandardCharsets.UTF_8));
      SignedLicenseToken tampered = SignedLicenseToken.parseSigned(parts[0] + "\\" + changed + "\\" + parts[2], pair.getPublic());
      assertFalse(tampered.isValid());
      assertNull(tampered.getPayload());
      // A first part that decodes to the byte 4 throws IllegalArgumentException, as do text
      // without separators and the short malformed text. An empty first part only gives an invalid
      // token.
      String version4 = BaseEncoding.base64().encode(new byte[] { 4 });
      assertThrows(IllegalArgumentException.class, () -> SignedLicenseToken.parseSigned(version4 + "\\" + parts[1] + "\\" + parts[2], pair.getPublic()));
      assertThrows(IllegalArgumentException.class, () -> SignedLicenseToken.parseSigned("no separators", pair.getPublic()));
      assertThrows(IllegalArgumentException.class, () -> SignedLicenseToken.parseSigned("AQ=\\A\\B", pair.getPublic()));
      assertFalse(SignedLicenseToken.parseSigned("\\" + parts[1] + "\\" + parts[2], pair.getPublic()).isValid());
    }

  @Test
  void payloadsParseIntoLicences()
    {
      // The first argument may be null. "users=volume" instead of a number sets isVolumeLicense.
      License license = License.create(null, PAYLOAD);
      assertEquals("Ann Lee", license.getCustomerName());
      assertEquals(5, license.getUserCount());
      assertFalse(license.isVolumeLicense());
      assertEquals(LocalDate.of(2020, 1, 1), license.getStartDate());
      assertSame(SupportLevel.PRIORITY, license.getSupportLevel());
      assertTrue(ModuleFlags.isSubModule(license.getModules()));
      assertTrue(ModuleFlags.isPocModule(license.getModules()));
      assertFalse(ModuleFlags.isNcModule(license.getModules()));
      assertTrue(license.isValidStatus());
      assertTrue(License.isValidPayload(PAYLOAD));
      assertTrue(License.create(null, PAYLOAD.replace("users=5", "users=volume")).isVolumeLicense());
      // Expired, not yet started, and unreadable payloads.
      assertFalse(License.isValidPayload(PAYLOAD.replace("end=2999-12-31", "end=2021-01-01")));
      assertFalse(License.isValidPayload(PAYLOAD.replace("start=2020-01-01", "start=2998-01-01")));
      // An unknown edition, a missing customer, non-numeric users or a null payload make create
      // return null rather than throw.
      assertNull(License.create(null, PAYLOAD.replace("editions=PRO,ENTERPRISE", "editions=GOLD")));
      assertNull(License.create(null, PAYLOAD.replace("customer=Ann Lee", "")));
      assertNull(License.create(null, PAYLOAD.replace("users=5", "users=five")));
      assertNull(License.create(null, null));
      // With no module flag set, the joined text is empty.
      assertEquals("", ModuleFlags.joinModules(false, false, false, false));
    }

  @Test
  void reportsDescribeTheLicenceAndWrapItsKey()
    {
      // COMPLIMENTARY support is printed as "Basic Support".
      License license = License.create(null, PAYLOAD.replace("support=PRIORITY", "support=COMPLIMENTARY"));
      license.setKey("A".repeat(148));
      String report = LicenseReports.describeLicense(license);
      String nl = System.lineSeparator();
      assertTrue(report.startsWith("---" + nl + "Software License Details" + nl + nl + " Customer Name: Ann Lee" + nl + " Company: ACME" + nl), report);
      assertTrue(report.contains(" Number of users: 5" + nl + " License Period: 01 Jan 2020 - 31 Dec 2999" + nl + " Support Level: Basic Support" + nl), report);
      // The 148-character key wraps between '#' markers into 69 + 70 + 9 characters; the opening
      // '#' shares the first line, so every line holds at most 70 characters.
      assertTrue(report.endsWith(nl + "#" + "A".repeat(69) + nl + "A".repeat(70) + nl + "A".repeat(9) + "#" + nl + "---" + nl), report);
      assertEquals("A".repeat(148), LicenseReports.extractLicenseKey(report));
      // With no licence the report is only its frame: the header, blank lines and the closing
      // dashes.
      assertEquals("---" + nl + "Software License Details" + nl + nl + nl + "---" + nl, LicenseReports.buildLicenseReport(null, null));
      // UNDEFINED support leaves the Support Level line out.
      assertTrue(LicenseReports.buildLicenseReport(License.create(null, PAYLOAD.replace("support=PRIORITY", "support=UNDEFINED")), null)
          .contains(" License Period: 01 Jan 2020 - 31 Dec 2999" + nl + nl + "---"));
      // extractLicenseKey drops characters other than letters, digits, + / = and backslash. When
      // '#' markers are present, it takes the text between the first pair.
      assertEquals("Ab+/=\\c", LicenseReports.extractLicenseKey("A b+/=\\c!"));
      assertEquals("B", LicenseReports.extractLicenseKey("#A#B#C"));
    }
}
