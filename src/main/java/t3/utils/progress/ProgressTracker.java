/*
 * Records which quickstart features the user has reached and persists that set as XStream XML
 * inside a single-entry zip under the data directory. initialize loads the saved set, then
 * registers this instance with both the telemetry source and EventDispatcher, so events from
 * either route into processEvent. Each event maps through FeatureRegistry to a feature, and a
 * newly seen feature is added, the whole set is rewritten to disk, and the GUI is asked to refresh
 * its progress view.
 */
package t3.utils.progress;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.GuiManager;
import t3.dataman.gui.quickstart.FeatureRegistry;
import t3.dataman.gui.quickstart.QuickstartFeature;
import t3.utils.XStreamFactory;
import t3.utils.AppPaths;

public enum ProgressTracker implements EventListener, t3.utils.telemetry.EventListener {
  INSTANCE;

  /**
   * Resolved once when the enum constant is created, and requireNonNull throws during that
   * initialization if no data directory is returned.
   */
  private final Path progressPath =
      Paths.get(Objects.requireNonNull(AppPaths.getDataDirectory()).toString(), "progress");
  private static final String fileName = "progress_v1";
  private Set progress = new HashSet<>();

  /**
   * Loading comes before registration so events are compared against the saved set; an event
   * handled earlier would rewrite the file from an almost empty set.
   */
  public void initialize() {
    loadProgress();
    t3.utils.telemetry.AuthTelemetry.INSTANCE.addListener(this);
    EventDispatcher.INSTANCE.setListener(this);
  }

  public void writeProgress() {
    try {
      // Creating the directories first lets the output stream open the file on the first run.
      if (!Files.exists(progressPath)) {
        Files.createDirectories(progressPath);
      }

      try (ZipOutputStream zipOut = new ZipOutputStream(
          new BufferedOutputStream(Files.newOutputStream(Paths.get(progressPath.toString(),
              fileName))))) {
        XStream xstream = XStreamFactory.create();
        // This entry name must match the one loadProgress checks, or the saved file is rejected on
        // load.
        ZipEntry entry = new ZipEntry("3t.progress");
        zipOut.putNextEntry(entry);
        xstream.alias("feature", QuickstartFeature.class);
        xstream.toXML(progress, zipOut);
      }
    } catch (IOException e) {
      // Write failures are only logged, so the in-memory set stays updated even when the file is
      // not.
      Logger.error(e, "Failed to write progress for quickstart tab to file");
    }
  }

  public void loadProgress() {
    // Cleared first so a missing or unreadable file leaves an empty set rather than stale entries.
    progress.clear();
    if (Files.notExists(Paths.get(progressPath.toString(), fileName))) {
      Logger.info("Progress file does not exist: " + progressPath);
      return;
    }
    try (InputStream in = new BufferedInputStream(
        Files.newInputStream(Paths.get(progressPath.toString(), fileName)))) {
      XStream xstream = XStreamFactory.create();
      ZipInputStream zipIn = new ZipInputStream(in);
      ZipEntry progressEntry = zipIn.getNextEntry();
      // Only the first entry is read; a different name, or the null entry of an empty zip, ends in
      // an exception that the catch below logs.
      if (!progressEntry.getName().equals("3t.progress")) {
        throw new IllegalStateException();
      }
      // Map older class names onto the current feature class
      xstream.alias("t3.dataman.gui.p.cmyl", QuickstartFeature.class);
      xstream.alias("t3.dataman.gui.p.wRYW", QuickstartFeature.class);
      xstream.alias("t3.dataman.gui.p.r2Kw", QuickstartFeature.class);
      xstream.alias("t3.dataman.gui.p.b", QuickstartFeature.class);

      xstream.alias("feature", QuickstartFeature.class);
      // The deserialized set replaces the field only on success; after any failure the set stays
      // empty from the clear above.
      progress = (HashSet) xstream.fromXML(zipIn);
    } catch (Exception e) {
      Logger.error(e, "Failed to load progress (unable to load file)");
    }
  }

  public Set getProgress() {
    return progress;
  }

  @Override
  public void receive(t3.utils.telemetry.ProgressEvent event, Document details) {
    processEvent(event);
  }

  @Override
  public void receive(UsageEvent event) {
    processEvent(event);
  }

  private void processEvent(Enum e) {
    // Events with no registered feature are ignored, and an already recorded feature causes no
    // write or refresh.
    QuickstartFeature feature = FeatureRegistry.featuresByEvent.get(e);
    if (feature != null && !progress.contains(feature)) {
      progress.add(feature);
      writeProgress();
      GuiManager.getInstance().refreshProgress();
    }
  }
}
