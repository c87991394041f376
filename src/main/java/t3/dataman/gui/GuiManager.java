/*
 * Holds, as a single shared instance, the main window and the parts other code reaches through it.
 * open builds the shell, the menu bar, a sash with the connection explorer and a tab folder of
 * views, the progress label and the hidden operations window. It then restores the saved
 * connections and shows the window. Other code opens document and task-list tabs here and starts
 * export or script jobs as operations of the shared TaskManager, each on its own thread. The
 * widget getters return null until open has run, and open must run on the display's thread, as SWT
 * requires.
 */
package t3.dataman.gui;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.task.TaskListView;
import app.utils.explorer.ExplorerView;
import t3.dataman.gui.quickstart.QuickstartFeature;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptJob;
import t3.utils.FeatureGate;
import t3.utils.NamedThread;
import t3.utils.connman.ManagedConnection;
import t3.utils.docsview.MessageLevel;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.export.ExportJob;
import t3.utils.lexer.JsonParseException;
import t3.utils.d.tree.TasksView;
import t3.utils.progress.ProgressTracker;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

/**
 * The main window and what the program's parts reach through it: the background operations, the
 * operations window, the active shell and the quickstart progress line.
 */
public class GuiManager {
  private static final GuiManager INSTANCE = new GuiManager();

  /**
   * open replaces this with a new manager and hands that one to the operations window. Operations
   * created before open therefore belong to a manager the window never shows.
   */
  private TaskManager operations = new TaskManager();
  private Shell shell;
  /**
   * open sets this to the main window; other code changes it through setActiveShell.
   */
  private Shell activeShell;
  private TasksView taskWindow;
  private Composite content;
  private ExplorerView explorer;
  private CTabFolder views;
  private Label progressLine;

  public static GuiManager getInstance() {
    return INSTANCE;
  }

  /**
   * @return the main window, null before it is opened
   */
  public static Shell getShell() {
    return INSTANCE.shell;
  }

  /**
   * Opens the main window, with its menus and the hidden operations window that shows its
   * operations.
   */
  public Shell open(Display display) {
    // The manager is replaced before taskWindow is built below, so the operations window shows
    // this one.
    operations = new TaskManager();
    shell = new Shell(display);
    shell.setText("Nimbus Workbench");
    shell.setLayout(new GridLayout(1, false));
    Menu bar = new Menu(shell, SWT.BAR);
    shell.setMenuBar(bar);
    Menu file = submenu(bar, "&File");
    // These lambdas read explorer and taskWindow when the item is chosen, not when it is built.
    // That is why they can refer to fields assigned further down in open.
    item(file, "&Connect...", () -> explorer.connect(shell));
    item(file, "E&xit", () -> shell.close());
    Menu window = submenu(bar, "&Window");
    item(window, "&Operations", () -> taskWindow.open());
    item(window, "T&asks", () -> openTaskList());
    // MOD1 is Ctrl on Windows and Linux and Command on macOS. The "\tCtrl+Shift+E" text only
    // labels the item.
    item(window, "Connection &tree\tCtrl+Shift+E", () -> explorer.getFocusAction().perform()).setAccelerator(SWT.MOD1 | SWT.SHIFT | 'E');
    Menu help = submenu(bar, "&Help");
    item(help, "&Licence...", () -> new LicenseDialog(shell, FeatureGate.getLicenseManager()).open());
    content = new SashForm(shell, SWT.HORIZONTAL);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    explorer = new ExplorerView(content);
    views = new CTabFolder(content, SWT.BORDER | SWT.CLOSE);
    ((SashForm) content).setWeights(1, 3);
    // This saves the open connections when the window is closing, before its widgets are disposed.
    shell.addListener(SWT.Close, e -> explorer.saveOpenConnections());
    progressLine = new Label(shell, SWT.NONE);
    progressLine.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
    taskWindow = new TasksView(display, operations, this);
    // This runs once the label exists, so the progress line has its text when the window first
    // appears.
    refreshProgress();
    shell.setSize(1000, 700);
    // Connections are restored after the explorer exists and before the shell is shown.
    explorer.restoreOpenConnections();
    shell.open();
    activeShell = shell;
    return shell;
  }

  /**
   * This builds a cascade header on the bar and gives it a drop-down menu that items can be added
   * to.
   */
  static Menu submenu(Menu bar, String text) {
    MenuItem header = new MenuItem(bar, SWT.CASCADE);
    header.setText(text);
    Menu menu = new Menu(header);
    header.setMenu(menu);
    return menu;
  }

  /**
   * Returns the item so callers can add settings to it, such as the accelerator above.
   */
  static MenuItem item(Menu menu, String text, Runnable action) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(text);
    item.addListener(SWT.Selection, e -> action.run());
    return item;
  }

  /**
   * Opens a tab with the documents of a collection; a failure is reported.
   */
  public DocsTableView openDocuments(ManagedConnection connection, String database, String collection) {
    try {
      // The view is built before the tab. A failure while opening the collection therefore leaves
      // no empty tab behind.
      DocsTableView view = new DocsTableView(views, connection.getDatabase(database).getCollection(collection));
      CTabItem tab = new CTabItem(views, SWT.CLOSE);
      tab.setText(database + "." + collection);
      tab.setControl(view);
      views.setSelection(tab);
      return view;
    } catch (JsonParseException | RuntimeException e) {
      MessageDialog.openError(shell, "Documents can't be shown", e.getMessage());
      return null;
    }
  }

  /**
   * Runs an export as a background operation, a step per unit; measured runs log how long they
   * took.
   */
  public Task startJob(ExportJob job, boolean measureWithTelemetry) {
    // There is one step per unit, labelled with its description, so three units give three steps.
    // Export operations can be cancelled.
    Task operation = operations.newOperation().title("Export").description("Starting")
        .steps(job.getUnits().stream().map(u -> u.getDescription()).toArray(String[]::new)).cancellable().start();
    runJob(operation, () -> job.run(operation), measureWithTelemetry);
    return operation;
  }

  /**
   * Runs a script task's units in the mongo shell as a background operation, a step per unit.
   */
  public Task startJob(IntelliShellScriptJob job, boolean measureWithTelemetry) {
    // Unlike export, script operations are not marked cancellable.
    Task operation = operations.newOperation().title("Script").description("Starting")
        .steps(job.getUnits().stream().map(u -> u.getDescription()).toArray(String[]::new)).start();
    runJob(operation, () -> job.run(operation), measureWithTelemetry);
    return operation;
  }

  /**
   * Each job gets its own thread, named after the operation's label. The duration is logged only
   * when measure is true and only after the work returns.
   */
  private static void runJob(Task operation, Runnable work, boolean measure) {
    new NamedThread(() -> {
      long started = System.currentTimeMillis();
      // If the work throws, the timing line is skipped and the exception ends the thread.
      work.run();
      if (measure) {
        operation.log(MessageLevel.DEBUG, "Took " + (System.currentTimeMillis() - started) + " ms");
      }
    }, "Job " + operation.getLabel().getString()).start();
  }

  /**
   * Shows the saved tasks in a tab, opening it the first time.
   */
  public TaskListView openTaskList() {
    // An existing task list tab is selected and reused, so there is at most one.
    for (CTabItem tab : views.getItems()) {
      if (tab.getControl() instanceof TaskListView) {
        views.setSelection(tab);
        return (TaskListView) tab.getControl();
      }
    }
    TaskListView list = new TaskListView(views);
    CTabItem tab = new CTabItem(views, SWT.CLOSE);
    tab.setText("Tasks");
    tab.setControl(list);
    views.setSelection(tab);
    return list;
  }

  public CTabFolder getViews() {
    return views;
  }

  public ExplorerView getExplorer() {
    return explorer;
  }

  public TaskManager getOperations() {
    return operations;
  }

  public TasksView getTaskWindow() {
    return taskWindow;
  }

  public void setActiveShell(Shell activeShell) {
    this.activeShell = activeShell;
  }

  public Shell getActiveShell() {
    return activeShell;
  }

  public Optional<Task> getSelectedTask() {
    // This is empty when the operations panel has no selected task.
    return Optional.ofNullable(taskWindow.getPanel().getSelectedTask());
  }

  /**
   * Shows the quickstart features tried so far; callable from any thread.
   */
  public void refreshProgress() {
    Set<QuickstartFeature> tried = ProgressTracker.INSTANCE.getProgress();
    // The text is built on the caller's thread. The tried features are sorted in enum declaration
    // order. For example, two of five tried gives "Quickstart: 2 of 5 features tried (" followed
    // by their two names and ")". With none tried, the parenthesis is left out.
    String text = String.format("Quickstart: %d of %d features tried%s", tried.size(), QuickstartFeature.values().length,
        tried.isEmpty() ? "" : " (" + tried.stream().sorted().map(Object::toString).collect(Collectors.joining(", ")) + ")");
    Runnable update = () -> {
      // The update is skipped once the label is disposed, for example when the window closes
      // before a queued update runs.
      if (!SwtUtils.isDisposed(progressLine)) {
        progressLine.setText(text);
      }
    };
    // Display.getCurrent is non-null only on a UI thread. There the label is set at once; from any
    // other thread the update is queued to the UI thread.
    if (Display.getCurrent() != null) {
      update.run();
    } else {
      SwtUtils.runAsync(update);
    }
  }
}
