/*
 * Drives the real SWT GUI on the default Display. Ui.onShell registers a callback that runs when a
 * shell with the given title appears, so a test can inspect and close windows that open while run
 * or a button handler is still working. The tests cover startup and shutdown writing the settings
 * and progress files, Quickstart progress marked once per feature and kept in progress_v1, and the
 * licence dialog refusing keys and removing the stored one. The helpers walk widget trees to
 * collect texts or to find a Text or Button.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.testing.Ui.onShell;
import static t3.testing.Ui.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.common.licensing.store.DefaultLicenseStore;
import t3.dataman.gui.quickstart.QuickstartFeature;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.FeatureGate;
import t3.utils.progress.EventDispatcher;
import t3.utils.progress.ProgressTracker;
import t3.utils.telemetry.AuthTelemetry;

class MainWindowTest
{
  /**
   * One Display shared by all tests, so every window is created on it.
   */
  static final Display display = Display.getDefault();

  /**
   * Collects Label and Text contents depth first into the given list and returns that same list,
   * so callers can pass a new list inline.
   */
  static List<String> texts(Control control, List<String> into)
    {
      if (control instanceof Label)
        {
          into.add(((Label) control).getText());
        }
      if (control instanceof Text)
        {
          into.add(((Text) control).getText());
        }
      if (control instanceof Composite)
        {
          for (Control child : ((Composite) control).getChildren())
            {
              texts(child, into);
            }
        }
      return into;
    }

  static String progressLine()
    {
      // Returns the first label in the main shell that starts with "Quickstart", or null when
      // there is none.
      return t3.testing.Ui.labels(GuiManager.getShell()).stream().filter(t -> t.startsWith("Quickstart")).findFirst().orElse(null);
    }

  @Test
  void startOpensTheTitledWindowAndClosingSavesAndEnds() throws Exception
    {
      Path data = AppPaths.getDataDirectory();
      // Deleting the settings file first shows that closing the window writes it anew.
      Files.deleteIfExists(data.resolve("settings.properties"));
      List<String> seen = new ArrayList<>();
      // The checks run inside the callback while the window is open. Closing the shell there lets
      // run return, so the later asserts can see the disposed shell and the saved files.
      onShell("Nimbus Workbench", shell -> {
        seen.add(shell.getText());
        seen.add(progressLine());
        seen.add(String.valueOf(GuiManager.getInstance().getTaskWindow().isOpen()));
        shell.close();
      });
      NimbusWorkbench.run(display);
      assertEquals("Nimbus Workbench", seen.get(0));
      assertTrue(seen.get(1).startsWith("Quickstart: "), seen.get(1));
      assertEquals("false", seen.get(2));
      assertTrue(GuiManager.getShell().isDisposed());
      assertTrue(Files.exists(data.resolve("settings.properties")));
      assertTrue(Files.exists(data.resolve("progress").resolve("progress_v1")));
    }

  @Test
  void quickstartEventsMarkTheirFeaturesOnceAndReloadAtTheNextStart() throws Exception
    {
      GuiManager.getInstance().open(display);
      // Loading with no file present starts from empty progress, so the first bulk update must
      // create progress_v1.
      ProgressTracker.INSTANCE.initialize();
      Path file = AppPaths.getDataDirectory().resolve("progress").resolve("progress_v1");
      Files.deleteIfExists(file);
      ProgressTracker.INSTANCE.loadProgress();
      EventDispatcher.INSTANCE.markBulkUpdate();
      assertTrue(Files.exists(file));
      long written = Files.getLastModifiedTime(file).toMillis();
      // The file is backdated by 10 s; a second event for a feature already marked must not
      // rewrite it, so the time stays unchanged.
      Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(written - 10_000));
      EventDispatcher.INSTANCE.markBulkUpdate();
      assertEquals(written - 10_000, Files.getLastModifiedTime(file).toMillis());
      // Scheduling a task through the telemetry call also marks TASK_SCHEDULE. The label is polled
      // with waitFor rather than read at once.
      AuthTelemetry.INSTANCE.logTaskScheduled(List.of("export"), "DAILY");
      assertEquals(Set.of(QuickstartFeature.BULK_UPDATE, QuickstartFeature.TASK_SCHEDULE), ProgressTracker.INSTANCE.getProgress());
      waitFor(() -> "Quickstart: 2 of 6 features tried (Bulk update, Schedule a task)".equals(progressLine()));

      // Clearing the in-memory set and reloading restores both features from the file.
      ProgressTracker.INSTANCE.getProgress().clear();
      ProgressTracker.INSTANCE.loadProgress();
      assertEquals(Set.of(QuickstartFeature.BULK_UPDATE, QuickstartFeature.TASK_SCHEDULE), ProgressTracker.INSTANCE.getProgress());

      // A file that is not the progress archive, or is empty, loads as no progress.
      Files.write(file, new byte[0]);
      ProgressTracker.INSTANCE.loadProgress();
      assertTrue(ProgressTracker.INSTANCE.getProgress().isEmpty());
      // A zip holding only an unrelated entry also loads as no progress.
      try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(file)))
        {
          zip.putNextEntry(new java.util.zip.ZipEntry("other"));
        }
      ProgressTracker.INSTANCE.loadProgress();
      assertTrue(ProgressTracker.INSTANCE.getProgress().isEmpty());
      Files.delete(file);
      ProgressTracker.INSTANCE.loadProgress();
      assertTrue(ProgressTracker.INSTANCE.getProgress().isEmpty());
      GuiManager.getShell().dispose();
    }

  @Test
  void licenceWindowRefusesKeysAndRemovesTheStoredOne() throws Exception
    {
      Shell main = GuiManager.getInstance().open(display);
      // Pre-stores a key in the ENTERPRISE store. The dialog must still show the empty report
      // frame, because the stored key does not count as a licence.
      DefaultLicenseStore store = new DefaultLicenseStore(Edition.ENTERPRISE);
      store.write("license", "AQ==\\AQ==\\AQ==");
      LicenseDialog dialog = new LicenseDialog(main, FeatureGate.getLicenseManager());
      dialog.setBlockOnOpen(false);
      dialog.open();
      List<String> shown = texts(dialog.getShell(), new ArrayList<>());
      assertTrue(shown.contains("---\nSoftware License Details\n\n\n---\n".replace("\n", System.lineSeparator())), shown.toString());

      List<String> refusal = new ArrayList<>();
      // The refusal box opens while the Register handler runs, so its texts are captured and the
      // box is closed from this callback.
      onShell("Licence key refused", shell -> {
        texts(shell, refusal);
        shell.close();
      });
      // Enters a '#' wrapped key into the editable field and fires Register directly. The refused
      // key must leave the stored one untouched.
      findText(dialog.getShell(), false).setText("#AQ==\\AQ==\\AQ==#");
      findButton(dialog.getShell(), "&Register").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertTrue(refusal.contains("License verification failed."), refusal.toString());
      assertEquals("AQ==\\AQ==\\AQ==", store.read("license"));

      // Remove clears the store, after which FeatureGate no longer grants task scheduling.
      findButton(dialog.getShell(), "Re&move").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
      assertNull(store.read("license"));
      assertFalse(FeatureGate.hasFeature(t3.utils.Feature.TASK_SCHEDULING));
      dialog.close();
      main.dispose();
    }

  /**
   * Depth first search for the first Text whose READ_ONLY style matches the flag. A subtree that
   * contains a match is searched twice, once to test it and once to return the result.
   */
  static Text findText(Composite parent, boolean readOnly)
    {
      for (Control c : parent.getChildren())
        {
          if (c instanceof Text && ((((Text) c).getStyle() & org.eclipse.swt.SWT.READ_ONLY) != 0) == readOnly)
            {
              return (Text) c;
            }
          if (c instanceof Composite && findText((Composite) c, readOnly) != null)
            {
              return findText((Composite) c, readOnly);
            }
        }
      return null;
    }

  /**
   * The same search for a Button whose text matches exactly, including its '&' mnemonic marker.
   */
  static Button findButton(Composite parent, String text)
    {
      for (Control c : parent.getChildren())
        {
          if (c instanceof Button && text.equals(((Button) c).getText()))
            {
              return (Button) c;
            }
          if (c instanceof Composite && findButton((Composite) c, text) != null)
            {
              return findButton((Composite) c, text);
            }
        }
      return null;
    }
}
