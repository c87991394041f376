/*
 * Drives the tasks window through the application's GuiManager. Each test opens the main and task
 * shells and starts operations through TaskManager. Tree updates are queued to the display, so
 * each test uses waitFor to pump events until the rows reflect the task state. rows flattens the
 * tree to two levels, select mimics a user selection, and contextMenu lists menu entries with
 * their enabled state. The tests cover row text and icons over a task's life; context menu,
 * toolbar, double-click and focus reactions; and ordering, copying, callbacks, removal and
 * status-log rules.
 */
package t3.utils.d.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.testing.Ui.waitFor;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.GuiManager;
import t3.utils.docsview.MessageLevel;
import t3.utils.gui.icons.IconKeys;
import t3.utils.gui.icons.MenuIcons;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.TaskState;

class OperationsWindowTest
{
  static final Display display = Display.getDefault();
  TasksView window;
  TaskTreePanel panel;
  Tree tree;
  TaskManager operations;

  @BeforeEach
  void open()
    {
      GuiManager.getInstance().open(display);
      window = GuiManager.getInstance().getTaskWindow();
      window.open();
      panel = window.getPanel();
      // Relies on the tree being the panel's first child.
      tree = (Tree) panel.getChildren()[0];
      operations = GuiManager.getInstance().getOperations();
    }

  @AfterEach
  void close()
    {
      // Drains pending events before the shells are disposed, so that queued updates do not run
      // against disposed widgets.
      while (display.readAndDispatch())
        {
          // runs the updates still queued for this window
        }
      window.getShell().dispose();
      // Both shells are disposed, so the next test opens them again from the start.
      GuiManager.getShell().dispose();
    }

  /**
   * Top-level item texts, each followed by its direct children indented by two spaces. Deeper
   * levels are not listed.
   */
  List<String> rows()
    {
      List<String> rows = new ArrayList<>();
      for (TreeItem item : tree.getItems())
        {
          rows.add(item.getText());
          Arrays.stream(item.getItems()).forEach(i -> rows.add("  " + i.getText()));
        }
      return rows;
    }

  void select(Task task)
    {
      panel.selectTask(task);
      // Selecting programmatically raises no Selection event in SWT, so one is sent by hand to run
      // the listeners that update the toolbar and menus.
      tree.notifyListeners(SWT.Selection, new Event());
    }

  List<String> contextMenu()
    {
      // A new menu is built on each call, so its entries reflect the current selection. Disabled
      // entries are marked with a suffix.
      Menu menu = new Menu(tree);
      panel.populateContextMenu(menu);
      return Arrays.stream(menu.getItems()).map(i -> i.getText() + (i.getEnabled() ? "" : " (disabled)")).collect(Collectors.toList());
    }

  @Test
  void operationsShowAndUpdateUntilTheyEnd()
    {
      Task export = operations.newOperation().title("Export").description("Preparing").steps("Read", "Write").cancellable().start();
      // A row shows the title followed by the latest status, and each declared step appears as a
      // child row.
      waitFor(() -> rows().equals(List.of("Export Preparing", "  Read", "  Write")));
      assertSame(MenuIcons.getImage(IconKeys.TaskRunning), tree.getItem(0).getImage());
      export.nextStep();
      export.status("12 written");
      // The new status appears on the parent row and on the Read step row, while Write is left
      // unchanged.
      waitFor(() -> rows().equals(List.of("Export 12 written", "  Read 12 written", "  Write")));
      export.setOutputFile(Paths.get("out", "export.json"));
      export.done("12 documents written");
      // A finished task's row starts with a date-time stamp and two spaces, followed by the title
      // and "Done" with the final message.
      waitFor(() -> rows().get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:  Export Done, 12 documents written"));
      assertSame(MenuIcons.getImage(IconKeys.TaskDone), tree.getItem(0).getImage());

      Task failing = operations.newOperation().title("Script").description("Running").start();
      failing.fail("Script failed", new Exception("exit code 2"));
      waitFor(() -> rows().get(0).endsWith(":  Script Script failed"));
      assertSame(MenuIcons.getImage(IconKeys.TaskFailed), tree.getItem(0).getImage());
      // At NORMAL level, the log holds the description, then the failure message joined to the
      // exception's message.
      assertEquals("Running\nScript failed: exit code 2", failing.formatLog(MessageLevel.NORMAL));
    }

  @Test
  void contextMenuToolbarDoubleClickAndFocusFollowTheSelection()
    {
      Task running = operations.newOperation().title("Import").description("Reading").cancellable().start();
      Task fixed = operations.newOperation().title("Index").description("Building").start();
      Task done = operations.newOperation().title("Export").description("Writing").start();
      done.setOutputFile(Paths.get("out", "export.json"));
      done.done("3 written");
      waitFor(() -> rows().size() == 3 && rows().get(0).contains("Done"));

      select(running);
      // Entries for a cancellable running task. The empty strings are separators.
      assertEquals(List.of("Co&py", "Copy &All", "", "&Cancel\tDel", "", "Show status log..."), contextMenu());
      select(fixed);
      // A task started without cancellable() still lists Cancel, but disabled.
      assertTrue(contextMenu().contains("&Cancel\tDel (disabled)"));
      select(done);
      // A finished task offers Remove instead of Cancel, and with its output file set it also
      // offers Open in File Explorer.
      assertEquals(List.of("Co&py", "Copy &All", "&Remove\tDel", "", "Show status log...", "Open in File Explorer..."), contextMenu());
      ToolItem[] buttons = ((ToolBar) window.getShell().getChildren()[0]).getItems();
      // The enabled state of the toolbar's four items follows the selection in the same way as the
      // menu.
      assertEquals(List.of(true, true, false, true), Arrays.stream(buttons).map(ToolItem::getEnabled).collect(Collectors.toList()));
      select(running);
      assertEquals(List.of(false, true, true, true), Arrays.stream(buttons).map(ToolItem::getEnabled).collect(Collectors.toList()));

      Menu menu = new Menu(tree);
      panel.populateContextMenu(menu);
      // Item 3 is &Cancel for the running task, after Copy, Copy All and a separator.
      menu.getItem(3).notifyListeners(SWT.Selection, new Event());
      assertTrue(running.isCancelRequested());

      // Double-click shows the status log as a dialog of the operation's kind.
      running.fail("Cancelled", null);
      select(running);
      List<Object> images = new ArrayList<>();
      // Armed before the double-click because the status-log dialog it opens is expected to block
      // until this timer closes it.
      display.timerExec(50, new Runnable()
        {
          @Override
          public void run()
            {
              for (Shell shell : display.getShells())
                {
                  if ("Report".equals(shell.getText()))
                    {
                      Arrays.stream(shell.getChildren()).filter(c -> c instanceof Label).forEach(c -> images.add(((Label) c).getImage()));
                      shell.close();
                      return;
                    }
                }
              display.timerExec(50, this);
            }
        });
      tree.notifyListeners(SWT.MouseDoubleClick, new Event());
      // The dialog's icon shows its kind, so a failed task must yield the system error icon.
      assertTrue(images.contains(display.getSystemImage(SWT.ICON_ERROR)), images.toString());

      tree.notifyListeners(SWT.FocusIn, new Event());
      // Focus entering the tree makes the task window the active shell that GuiManager reports.
      assertSame(window.getShell(), GuiManager.getInstance().getActiveShell());
    }

  @Test
  void treeRules()
    {
      List<String> callbacks = new ArrayList<>();
      panel.addChangeCallback(() -> callbacks.add("changed"));
      Task first = operations.newOperation().title("First").description("a").start();
      Task parent = operations.newOperation().title("Parent").description("b").start();
      Task child = parent.newChild().title("Child").description("c").start();
      // The newest top-level task is listed first, with children under their parent.
      waitFor(() -> rows().equals(List.of("Parent b", "  Child c", "First a")));

      // Copy All walks the rows depth first, one line each.
      panel.copyAllText();
      Clipboard clipboard = new Clipboard(display);
      assertEquals("Parent b\nChild c\nFirst a\n", clipboard.getContents(TextTransfer.getInstance()));
      clipboard.dispose();

      child.done("ok");
      parent.done("ok");
      waitFor(() -> rows().size() == 3 && rows().get(0).contains("Parent"));
      // The test expects the change callback to stay silent while First still runs and to fire
      // exactly once when it ends.
      assertTrue(callbacks.isEmpty());
      first.done("ok");
      waitFor(() -> callbacks.size() == 1);

      operations.remove(parent);
      waitFor(() -> rows().size() == 1 && rows().get(0).contains("First"));
      // Removing Parent also drops its child row and leaves only First, and clear() then empties
      // the tree.
      assertFalse(panel.hasNoItems());
      panel.clear();
      waitFor(() -> panel.hasNoItems());

      Task quiet = operations.newOperation().title("Quiet").start();
      quiet.log(MessageLevel.DEBUG, "detail");
      // A DEBUG message alone does not give the task a status log, but a WARNING does.
      assertFalse(panel.hasStatusLog(quiet));
      quiet.log(MessageLevel.WARNING, "careful");
      assertTrue(panel.hasStatusLog(quiet));
      quiet.done(null);
      // done(null) is accepted and still ends in DONE, and the earlier warning is kept.
      assertTrue(quiet.hasWarnings() && quiet.getState() == TaskState.DONE);
    }
}
