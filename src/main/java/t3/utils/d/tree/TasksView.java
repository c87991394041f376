/*
 * Builds the operations window: a toolbar of four buttons that act on the task selected in a
 * TaskTreePanel. The panel is registered with the task manager so it follows task changes. A
 * ToolbarSelectionListener receives the buttons and the main window and is called on tree
 * selection changes. A ShellFocusListener watches the panel's first child control. Button actions
 * read the selected task only when clicked.
 */
package t3.utils.d.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.GuiManager;
import t3.utils.swt.FileExplorer;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

/**
 * The operations window: a toolbar over the tree of background operations. It is made hidden at
 * start, so it sees every operation, and closing it only hides it.
 */
public class TasksView {
    private final Shell shell;
    private TaskTreePanel panel;

    public TasksView(final Display display, final TaskManager taskManager, final GuiManager window) {
        this.shell = new Shell(display, SWT.SHELL_TRIM);
        this.shell.setText("Operations");
        this.shell.setLayout(new GridLayout(1, false));
        this.shell.setSize(640, 400);
        final ToolBar toolBar = new ToolBar(this.shell, SWT.FLAT | SWT.RIGHT);
        // These lambdas read this.panel, which is assigned only below; this works because they run
        // on a click, after the constructor has finished.
        final ToolItem revealButton = button(toolBar, "Reveal output", () -> FileExplorer.revealAction(selected().getOutputFile()).run());
        final ToolItem statusLogButton = button(toolBar, "Status log", () -> this.panel.showStatusLog(selected()));
        final ToolItem cancelButton = button(toolBar, "Cancel", () -> taskManager.cancel(selected()));
        final ToolItem copyAllButton = button(toolBar, "Copy all", () -> this.panel.copyAllText());
        // The panel is created after the toolbar, so the one-column GridLayout places the toolbar
        // above it; its GridData lets it take all the remaining space.
        this.panel = new TaskTreePanel(this.shell, taskManager);
        this.panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        taskManager.addListener(this.panel);
        this.panel.addTreeSelectionListener(new ToolbarSelectionListener(this, revealButton, statusLogButton, cancelButton, copyAllButton, window));
        // The panel must already have at least one child control, and the focus listener goes on
        // the first one, not on the panel itself.
        this.panel.getChildren()[0].addFocusListener(new ShellFocusListener(this, window));
        this.shell.addListener(SWT.Close, e -> {
            // Vetoing the close keeps the shell and its widgets alive, so open can show the same
            // window again and tasks keep reaching the panel while it is hidden.
            e.doit = false;
            this.shell.setVisible(false);
        });
    }

    private Task selected() {
        return this.panel.getSelectedTask();
    }

    private static ToolItem button(final ToolBar toolBar, final String text, final Runnable action) {
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        // Every button starts disabled, because no task is selected yet.
        item.setEnabled(false);
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }

    public void open() {
        this.shell.setVisible(true);
        this.shell.forceActive();
    }

    public boolean isOpen() {
        // Disposal is checked first, because SWT throws when isVisible is called on a disposed
        // shell.
        return !this.shell.isDisposed() && this.shell.isVisible();
    }

    public Shell getShell() {
        return this.shell;
    }

    public TaskTreePanel getPanel() {
        return this.panel;
    }

    public boolean hasStatusLog(final Task task) {
        return this.panel.hasStatusLog(task);
    }
}
