/*
 * Helpers that drive the shared SWT display from the test thread, which must be that display's UI
 * thread. waitFor pumps the event loop until a condition holds or 15 seconds pass, then asserts
 * the condition. onShell polls every 50 ms for a visible shell with a given title, so a test can
 * arrange a reaction before it calls code that opens a blocking dialog. find walks a composite's
 * tree, and labels and press build on it to read label texts and fire a button.
 */
package t3.testing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the widgets of tests: waits while the event loop runs, and acts on dialogs once they show.
 */
public class Ui
{
  /**
   * Every helper works on this one display, so timers, dispatch and widget lookups all share its
   * event queue.
   */
  public static final Display display = Display.getDefault();

  public static void waitFor(BooleanSupplier condition)
    {
      // If the deadline passes first, the loop ends and the final assertion fails with the
      // condition still false.
      long end = System.currentTimeMillis() + 15000;
      while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
          // When nothing is pending, a 10 ms no-op timer is queued so that sleep() wakes up again
          // and the condition is rechecked, rather than waiting for some unrelated event.
          if (!display.readAndDispatch())
            {
              display.timerExec(10, () -> { });
              display.sleep();
            }
        }
      assertTrue(condition.getAsBoolean());
    }

  /** Acts on the next visible shell with this title once it shows. */
  public static void onShell(String title, Consumer<Shell> action)
    {
      display.timerExec(50, new Runnable()
        {
          @Override
          public void run()
            {
              for (Shell shell : display.getShells())
                {
                  if (title.equals(shell.getText()) && shell.isVisible())
                    {
                      action.accept(shell);
                      return;
                    }
                }
              // The same runnable is queued again, so the search repeats every 50 ms until a
              // matching shell is found.
              display.timerExec(50, this);
            }
        });
    }

  /**
   * Depth first: a matching child is added before its descendants, and a matching composite is
   * both collected and searched. The root itself is never included.
   */
  public static <T extends Control> List<T> find(Composite parent, Class<T> type)
    {
      List<T> found = new ArrayList<>();
      for (Control c : parent.getChildren())
        {
          if (type.isInstance(c))
            {
              found.add(type.cast(c));
            }
          if (c instanceof Composite)
            {
              found.addAll(find((Composite) c, type));
            }
        }
      return found;
    }

  public static List<String> labels(Composite parent)
    {
      return find(parent, Label.class).stream().map(Label::getText).collect(Collectors.toList());
    }

  public static void press(Composite dialog, String button)
    {
      // Takes the first button whose text equals the given string exactly, including any mnemonic
      // '&'. get() throws if none matches, and only Selection listeners run, with an empty Event.
      find(dialog, Button.class).stream().filter(b -> b.getText().equals(button)).findFirst().get().notifyListeners(SWT.Selection, new Event());
    }
}
