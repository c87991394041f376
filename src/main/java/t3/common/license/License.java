/*
 * Keeps a licence re-verification state across runs. The constructor loads the last LicenseData
 * from the XML state file. start puts refresh on a daemon timer, and each refresh asks the manager
 * for the licence status, with retries, then writes the new state back. Every member that touches
 * timer or data is synchronized on the instance, so the timer thread's refresh and callers of
 * getState or stop see one consistent value. stop cancels the timer, and start can then schedule a
 * new one.
 */
package t3.common.license;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license2.LicenseManager;
import t3.common.licensing.LicenseStatus;
import t3.utils.FeatureGate;
import t3.utils.XStreamFactory;

/**
 * Re-verifies the stored licence periodically: a RefreshTask on a Timer calls refresh at the
 * configured interval, and each refresh makes the feature gate read the licence again and records
 * a VerificationState in the state file.
 */
public class License {

    private final LicenseManager manager;
    private final RefreshConfig config;
    private final Path stateFile;
    private LicenseData data;
    private Timer timer;

    public License(LicenseManager manager, RefreshConfig config, Path stateFile) {
        this.manager = manager;
        this.config = config;
        this.stateFile = stateFile;
        // This is the default when no state file exists or reading it fails, so getState never
        // sees null data.
        this.data = new LicenseData(VerificationState.NEVER_VERIFIED, null);
        if (Files.exists(stateFile)) {
            try (Reader in = Files.newBufferedReader(stateFile)) {
                this.data = (LicenseData) XStreamFactory.create().fromXML(in);
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Licence state can't be read");
            }
        }
    }

    /**
     * Schedules the refresh at the configured interval, the first one at once; does nothing when
     * refreshing is disabled.
     */
    public synchronized void start() {
        // The timer == null check makes a second start do nothing instead of scheduling a second
        // task. The daemon flag on the Timer means it does not keep the JVM running.
        if (config.getEnabled() && timer == null) {
            timer = new Timer("License refresh", true);
            // A delay of 0 runs the first refresh at once on the timer thread. An interval of one
            // hour gives a period of 3,600,000 ms.
            timer.schedule(new RefreshTask(this), 0, config.getInterval().toMillis());
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared to let a later
            // start create a fresh one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resolves the stored licence again, trying up to the configured retries more times, and
     * records the result: VERIFIED, or NEEDS_REVERIFICATION after an earlier verification, else
     * NEVER_VERIFIED.
     */
    synchronized void refresh() {
        FeatureGate.refresh();
        boolean valid = false;
        // The loop makes at most retries + 1 calls and stops at the first valid status. For
        // example, retries 2 gives up to 3 calls, with no pause between them.
        for (int attempt = 0; attempt <= config.getRetries() && !valid; attempt++) {
            LicenseStatus status = manager.getLicenseStatus();
            valid = status != null && status.isValidStatus();
        }
        if (valid) {
            data = new LicenseData(VerificationState.VERIFIED, Instant.now());
        } else {
            // A failed check keeps the last verified instant. A licence verified once therefore
            // becomes NEEDS_REVERIFICATION and never drops back to NEVER_VERIFIED.
            data = new LicenseData(data.getLastVerified() != null ? VerificationState.NEEDS_REVERIFICATION : VerificationState.NEVER_VERIFIED,
                data.getLastVerified());
        }
        try {
            // This creates the state file's directory on the first save.
            Files.createDirectories(stateFile.getParent());
            try (Writer out = Files.newBufferedWriter(stateFile)) {
                XStreamFactory.create().toXML(data, out);
            }
        } catch (IOException e) {
            // A failed save is only logged. The in-memory data has already changed, so getState
            // still reports the new state.
            Logger.error(e, "Licence state can't be saved");
        }
    }

    public synchronized VerificationState getState() {
        return data.getState();
    }
}
