/*
 * Checks feature gating without a licence: core features pass and premium ones fail. Checking a
 * locked feature against a parent shell shows a dialog naming the editions that unlock it. Before
 * the check, the test arms a self-rescheduling 50 ms timer. It relies on checkFeature blocking
 * while its dialog is open, so that the timer can find the shell titled after the feature, gather
 * its label texts through collect and close it, which lets checkFeature return false.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FeatureGateTest
{
  @Test
  void withoutALicenceOnlyCoreFeaturesAreAvailable()
    {
      assertFalse(FeatureGate.hasFeature(Feature.TASK_SCHEDULING));
      assertFalse(FeatureGate.hasFeature(Feature.PYLO));
      assertTrue(FeatureGate.hasFeature(Feature.CONNECTION_COLORING));
      assertTrue(FeatureGate.hasFeature(Feature.READ_ONLY_LOCK));
      // With an available feature, a null shell is accepted and no dialog is needed.
      assertTrue(FeatureGate.checkFeature(null, Feature.READ_ONLY_LOCK));

      // A locked feature tells the user which editions enable it.
      Display display = Display.getDefault();
      List<String> texts = new ArrayList<>();
      // A one-element array lets the lambda refer to itself so that it can reschedule itself.
      Runnable[] closer = new Runnable[1];
      closer[0] = () -> {
        for (Shell shell : display.getShells())
          {
            if ("Task scheduling".equals(shell.getText()))
              {
                collect(shell, texts);
                shell.close();
                return;
              }
          }
        display.timerExec(50, closer[0]);
      };
      display.timerExec(50, closer[0]);
      // A fresh shell serves as the dialog's parent. The timer armed above must already be queued
      // before this call.
      assertFalse(FeatureGate.checkFeature(new Shell(display), Feature.TASK_SCHEDULING));
      assertTrue(texts.contains("Task scheduling is only available in Nimbus Workbench Pro, Nimbus Workbench Enterprise."), texts.toString());
      assertEquals("Nimbus Workbench Core", Edition.CORE.getFullAppDisplayString());
    }

  /**
   * Recursive depth-first walk that adds the text of every Label, starting with the given control
   * itself and then all of its descendants.
   */
  static void collect(Control control, List<String> texts)
    {
      if (control instanceof Label)
        {
          texts.add(((Label) control).getText());
        }
      if (control instanceof Composite)
        {
          for (Control child : ((Composite) control).getChildren())
            {
              collect(child, texts);
            }
        }
    }
}
