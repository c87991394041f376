/*
 * Checks that a License started with refresh enabled verifies on a timer and writes its state
 * file, and that a new License reads that file back. A stored VERIFIED state that then fails
 * verification becomes NEEDS_REVERIFICATION and keeps its last verified time. A file that cannot
 * be read loads as NEVER_VERIFIED.
 */
package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.license2.LicenseManager;
import t3.common.licensing.Product;
import t3.utils.XStreamFactory;

class LicenseRefreshTest
{
  @TempDir
  Path dir;

  @Test
  void timerRefreshRecordsTheStateAndItIsReadBack() throws Exception
    {
      LicenseManager manager = new LicenseManager(new Product("Nimbus Workbench"), "license");
      Path state = dir.resolve("license-state.xml");
      // Refresh is enabled with a 20 ms period. The loop then polls for up to about 5 s, 100 times
      // 50 ms, until the first refresh writes the state file.
      License license = new License(manager, new RefreshConfig(true, Duration.ofMillis(20), 1), state);
      assertSame(VerificationState.NEVER_VERIFIED, license.getState());
      license.start();
      for (int i = 0; i < 100 && !Files.exists(state); i++)
        {
          Thread.sleep(50);
        }
      license.stop();
      assertTrue(Files.exists(state));
      // No stored licence verifies, so it was never verified.
      assertSame(VerificationState.NEVER_VERIFIED, new License(manager, new RefreshConfig(false, Duration.ZERO, 0), state).getState());

      // A state that was verified once needs re-verification when the licence no longer verifies.
      Instant earlier = Instant.ofEpochMilli(1_600_000_000_000L);
      try (Writer out = Files.newBufferedWriter(state))
        {
          // Writes the state in the XStream form License reads, with a fixed earlier verification
          // time.
          XStreamFactory.create().toXML(new LicenseData(VerificationState.VERIFIED, earlier), out);
        }
      assertTrue(Files.readString(state).contains("<entry>"));
      // Timer refresh is off here, so refresh() is called directly after start().
      License reloaded = new License(manager, new RefreshConfig(false, Duration.ZERO, 2), state);
      assertSame(VerificationState.VERIFIED, reloaded.getState());
      reloaded.start();
      reloaded.refresh();
      assertSame(VerificationState.NEEDS_REVERIFICATION, reloaded.getState());
      LicenseData stored = (LicenseData) XStreamFactory.create().fromXML(state.toFile());
      assertSame(VerificationState.NEEDS_REVERIFICATION, stored.getState());
      assertEquals(earlier, stored.getLastVerified());

      // Text that is not XML makes the constructor fall back to NEVER_VERIFIED instead of failing.
      Files.writeString(state, "not xml");
      assertSame(VerificationState.NEVER_VERIFIED, new License(manager, new RefreshConfig(false, Duration.ZERO, 0), state).getState());
    }
}
