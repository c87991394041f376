/*
 * Runs the SWT event loop on the main thread until the main window is disposed, then shuts things
 * down: the scheduler, the licence timer, the quickstart progress and the settings, in that order.
 * main owns the Display and disposes it only after run returns.
 */
package t3.dataman.gui;

import java.io.IOException;
import java.time.Duration;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task.TaskScheduler;
import t3.common.license.License;
import t3.common.license.RefreshConfig;
import t3.utils.AppPaths;
import t3.utils.FeatureGate;
import t3.utils.progress.ProgressTracker;
import t3.utils.support.AppProperties;

/**
 * Starts the program: settings, quickstart progress, licence re-verification, the main window
 * and the task scheduler; when the window closes, the scheduler stops and what must be kept is
 * saved.
 */
public class NimbusWorkbench {

  public static void main(String[] args) {
    Display.setAppName("Nimbus Workbench");
    Display display = new Display();
    run(display);
    display.dispose();
  }

  static void run(Display display) {
    AppProperties settings = AppProperties.getInstance();
    // The tracker is initialised before open, because open calls refreshProgress, which reads the
    // tracker.
    ProgressTracker.INSTANCE.initialize();
    // Re-verification runs hourly with 2 retries (up to 3 attempts per refresh) and keeps its
    // state in license-state.xml in the data directory. Starting it here runs the first check at
    // once on the timer thread, in parallel with building the window.
    License licenseRefresh = new License(FeatureGate.getLicenseManager(), new RefreshConfig(true, Duration.ofHours(1), 2),
        AppPaths.getDataDirectory().resolve("license-state.xml"));
    licenseRefresh.start();
    Shell shell = GuiManager.getInstance().open(display);
    // The scheduler starts after open, so the main window and GuiManager's parts already exist.
    TaskScheduler.INSTANCE.start();
    while (!shell.isDisposed()) {
      // When no event is waiting, sleep blocks until one arrives, so the loop does not spin.
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    TaskScheduler.INSTANCE.stop();
    licenseRefresh.stop();
    ProgressTracker.INSTANCE.writeProgress();
    try {
      // A failure to save settings is only logged, and the program still exits normally.
      settings.save();
    } catch (IOException e) {
      Logger.error(e, "Settings can't be saved");
    }
  }
}
