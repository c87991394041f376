/*
 * Shows background tasks and their steps as an SWT tree and acts as a TaskListener for a
 * TaskManager. Each added, updated or removed event is handled in work queued through
 * SwtUtils.runAsync. That work builds or edits TaskItem nodes, records them in itemsByTask by task
 * and by step, and refreshes the TaskTreeViewer, whose input is rootItems. activeTaskNames holds
 * the ids of tasks that are not yet done or removed, and the registered change callbacks run each
 * time that set is found empty. When a removal leaves the tree with no rows, every listener of the
 * task manager receives tasksCleared. A context menu rebuilt from the current selection, a key
 * binding and a double-click let the user cancel, remove, copy or inspect tasks.
 */
package t3.utils.d.tree;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.GuiManager;
import t3.utils.ClipboardUtils;
import t3.utils.Platform;
import t3.utils.docsview.MessageLevel;
import t3.utils.gui.MenuEntry;
import t3.utils.gui.dialogs.MessageDialog;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.icons.IconKeys;
import t3.utils.gui.icons.MenuIcons;
import t3.utils.gui.theming.Theme;
import t3.utils.keybindings.ActionIds;
import t3.utils.keybindings.ContextMenuBuilder;
import t3.utils.keybindings.MenuBinder;
import t3.utils.keybindings.MenuItemBinder;
import t3.utils.swt.FileExplorer;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.StyledStringUtils;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.WidgetFactory;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskItem;
import t3.utils.tasks.TaskListener;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.TaskState;
import t3.utils.tasks.TaskStep;

public class TaskTreePanel extends Composite implements TaskListener {
    private final Tree tree;
    private final TaskTreeViewer viewer;
    final TaskManager taskManager;
    /**
     * Holds both Task and TaskStep keys, which is why the key type is Object. Removing a task must
     * also drop the entries for its steps, or stale step nodes remain reachable.
     */
    private final HashMap<Object, TaskItem> itemsByTask = new HashMap<>();
    /**
     * Top-level nodes handed to the viewer as its input. New root tasks go to the front of this
     * list, and child tasks are never added here.
     */
    private final LinkedList rootItems = new LinkedList<>();
    /**
     * Ids, as strings, of tasks that have been added but have not reached DONE or ERROR and have
     * not been removed. It is a concurrent set.
     */
    private final Set activeTaskNames;
    /**
     * Callbacks run whenever the active-id set is checked and found empty. That can happen more
     * than once for the same set of tasks.
     */
    private final List<Runnable> changeCallbacks;

    /**
     * Builds the layout and the tree, binds the remove action to its shortcut, and adds
     * double-click handling and the border painting. It then attaches the popup menu whose entries
     * populateContextMenu rebuilds. The viewer is created last, with rootItems as its input.
     */
    public TaskTreePanel(final Composite parent, final TaskManager taskManager) {
        super(parent, SWT.NONE);
        this.activeTaskNames = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.changeCallbacks = new ArrayList<>();
        this.taskManager = taskManager;
        this.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).extendedMargins(1, 1, 1, 1).create());
        this.tree = (Tree) WidgetFactory.TREE.create(this);
        this.tree.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        final ContextMenuBuilder contextMenu = new ContextMenuBuilder();
        contextMenu.bind(ActionIds.GENERAL_REMOVE_ITEM).to(this::removeSelected);
        MenuBinder.install(this.tree, contextMenu);
        this.tree.addMouseListener(new TreeDoubleClickListener(this));
        this.addPaintListener(evt -> SwtUtils.drawBorder(evt.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, false, false));
        final Menu menu = new Menu(this.getShell(), SWT.POP_UP);
        this.tree.setMenu(menu);
        menu.addMenuListener(new MenuListener(this, menu));
        (this.viewer = new TaskTreeViewer(this.tree)).setInput(this.rootItems);
    }

    public void clearSelection() {
        this.tree.deselectAll();
    }

    /**
     * Only the first selected row counts. The method returns null when nothing is selected or when
     * the row's data is not a TaskItem.
     */
    private TaskItem getSelectedItem() {
        final TreeItem[] selection = this.tree.getSelection();
        if (selection == null || selection.length == 0) {
            return null;
        }

        final Object data = selection[0].getData();
        return (data instanceof TaskItem) ? ((TaskItem) data): null;
    }

    public Task getSelectedTask() {
        final TaskItem treeItemData = this.getSelectedItem();
        return (null != treeItemData) ? treeItemData.getTask(): null;
    }

    public Task getSelectedRootTask() {
        return this.findRoot(this.getSelectedTask());
    }

    /**
     * Follows parent links upward. A task with no parent is returned as is, and a null task gives
     * null.
     */
    private Task findRoot(Task task) {
        while (task != null && task.getParent() != null) {
            task = task.getParent();
        }
        return task;
    }

    /**
     * Serves the remove key binding. A running or pending task is cancelled through the manager,
     * and a finished task is removed. In any other state nothing happens.
     */
    private void removeSelected() {
        final Task task = this.getSelectedTask();
        if (task == null) {
            return;
        }

        if (task.getState() == TaskState.RUNNING || task.getState() == TaskState.PENDING) {
            this.taskManager.cancel(task);
        }
        else if (task.isFinished()) {
            this.taskManager.remove(task);
        }
    }

    /**
     * Returns null instead of failing when the row holds something other than a TaskItem.
     */
    public static TaskItem getTreeItemData(final TreeItem item) {
        final Object data = item.getData();
        return (TaskItem)((data instanceof TaskItem) ? data: null);
    }

    private Task getTaskOf(final TreeItem item) {
        final TaskItem treeItemData = getTreeItemData(item);
        return (null != treeItemData) ? treeItemData.getTask(): null;
    }

    /**
     * Only top-level rows are scanned, because tree.getItems returns root rows alone. A match must
     * also be completed, so a running task or a task shown only as a child is left in place. The
     * removal itself is queued through removeTask.
     */
    public void removeTaskItems(final Task task) {
        final ArrayList<Task> toRemove = new ArrayList<Task>();
        final TreeItem[] items = this.tree.getItems();
        for (int i = 0; i < items.length; ++i) {
            final Task itemTask = this.getTaskOf(items[i]);
            if (itemTask != null && itemTask.isCompleted() && itemTask.equals(task)) {
                toRemove.add(itemTask);
            }
        }
        for (final Task t : toRemove) {
            this.removeTask(t);
        }
        this.viewer.refresh();
        if (this.hasNoItems()) {
            this.taskManager.forEachListener(TaskListener::tasksCleared);
        }
    }

    /**
     * Queues removal of every completed top-level task, and running ones stay. No refresh happens
     * here because each queued removeTask refreshes the viewer itself.
     */
    public void clear() {
        final ArrayList<Task> toRemove = new ArrayList<Task>();
        final TreeItem[] items = this.tree.getItems();
        for (int i = 0; i < items.length; ++i) {
            final Task task = this.getTaskOf(items[i]);
            if (task != null && task.isCompleted()) {
                toRemove.add(task);
            }
        }
        for (final Task t : toRemove) {
            this.removeTask(t);
        }
    }

    /**
     * Child tasks hang under their parent's node when that node is already known. Otherwise they
     * get a standalone node that is not placed in rootItems. Step nodes are created once here, and
     * later updates only relabel them.
     */
    @Override
    public void taskAdded(final Task task) {
        SwtUtils.runAsync(() -> {
            TaskItem item;
            if (task.getParent() == null) {
                item = new TaskItem(task);
                this.rootItems.addFirst(item);
            }
            else {
                final TaskItem parentItem = this.itemsByTask.get(task.getParent());
                if (parentItem != null) {
                    item = new TaskItem(parentItem, task);
                }
                else {
                    item = new TaskItem(task);
                }
            }
            // With appendsStatus the label becomes the task label followed by its status text, as
            // built by buildLabel.
            if (task.appendsStatus()) {
                item.setLabel(buildLabel(task.getLabel(), task));
            }
            else {
                item.setLabel(task.getLabel());
            }
            item.setImage(task.getImage());
            this.itemsByTask.put(task, item);
            this.activeTaskNames.add(task.getId().toString());
            // Each step becomes a child node keyed by the step object itself. Only the current
            // step gets its status appended, and only when the task asks for step status.
            for (final TaskStep step : task.getSteps()) {
                final TaskItem stepItem = new TaskItem(item, step);
                if (task.getCurrentStep() == step && task.appendsStepStatus()) {
                    stepItem.setLabel(buildLabel(step.getLabel(), task));
                }
                else if (task.getLastStep() == step) {
                    stepItem.setLabel(step.getLabel());
                }
                else {
                    stepItem.setLabel(step.getLabel());
                }
                this.itemsByTask.put(step, stepItem);
            }
            this.viewer.refresh();
            // Only root tasks are scrolled into view, and only while the tree is not disposed.
            if (!SwtUtils.isDisposed(this.tree) && !this.hasNoItems() && task.getParent() == null) {
                this.viewer.reveal(item);
            }
        });
    }

    @Override
    public void taskRemoved(final Task t) {
        this.removeTask(t);
    }

    /**
     * Children are removed first, each in its own queued task. A task with no node returns early,
     * so a repeated removal does nothing.
     */
    private void removeTask(final Task task) {
        SwtUtils.runAsync(() -> {
            for (final Task c : task.getChildren()) {
                this.removeTask(c);
            }
            final TaskItem taskItem = this.itemsByTask.get(task);
            if (null == taskItem) {
                return;
            }
            this.itemsByTask.remove(task);
            if (taskItem.getParentItem() == null) {
                this.rootItems.remove(taskItem);
            }
            this.activeTaskNames.remove(task.getId().toString());
            // This check runs even when the id was already gone, for example when a task that
            // reached DONE is removed later, so the callbacks can run again.
            if (this.activeTaskNames.isEmpty()) {
                this.runChangeCallbacks();
            }
            for (final TaskStep step : task.getSteps()) {
                this.itemsByTask.remove(step);
            }
            this.viewer.refresh();
            // The empty-tree notice goes to every listener registered on the task manager, not
            // just this panel.
            if (this.hasNoItems()) {
                this.taskManager.forEachListener(TaskListener::tasksCleared);
            }
        });
    }

    public boolean hasNoItems() {
        return 0 == this.tree.getItems().length;
    }

    // Tasks whose UI refresh is already queued; further updates are skipped until it runs.
    private final Set pendingUpdates = ConcurrentHashMap.newKeySet();

    @Override
    public void taskUpdated(final Task task) {
        // Coalesces bursts of updates. While a refresh for this task is queued, further events are
        // dropped, because the queued run reads the latest task state anyway.
        if (pendingUpdates.contains(task)) return;
        pendingUpdates.add(task);
        SwtUtils.runAsync(() -> {
            // The task is cleared from the pending set before its state is read, so an update
            // arriving during this run queues a fresh refresh instead of being lost.
            pendingUpdates.remove(task);
            final TaskItem item = this.itemsByTask.get(task);
            if (item == null) {
                Logger.debug("Couldn't find tree item for background op");
                return;
            }
            if (task.appendsStatus()) {
                // Finished tasks get plain text prefixed with the local time of this refresh, in
                // the pattern yyyy-MM-dd HH:mm:ss, followed by two spaces. The styled label is
                // flattened to a String by the concatenation.
                if (task.isFinished()) {
                    item.setText(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ":  " + buildLabel(task.getLabel(), task));
                }
                else {
                    item.setLabel(buildLabel(task.getLabel(), task));
                }
            }
            else if (task.isFinished()) {
                item.setText(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ":  " + task.getLabel());
            }
            else {
                item.setLabel(task.getLabel());
            }
            item.setImage(task.getImage());
            // Only DONE and ERROR drop the id here, and other states keep it until the task is
            // removed. A later update of a task that is already done runs the callbacks again
            // while the set stays empty.
            if (task.getState() == TaskState.DONE || task.getState() == TaskState.ERROR) {
                this.activeTaskNames.remove(task.getId().toString());
                if (this.activeTaskNames.isEmpty()) {
                    this.runChangeCallbacks();
                }
            }
            // Every step node is relabelled on each update. Only the current step carries the
            // status, so a step that stops being current goes back to its bare label.
            for (final TaskStep step : task.getSteps()) {
                final TaskItem stepItem = this.itemsByTask.get(step);
                if (null == stepItem) {
                    Logger.debug("Couldn't find tree item for background op description");
                }
                else if (task.getCurrentStep() == step && task.appendsStepStatus()) {
                    stepItem.setLabel(buildLabel(step.getLabel(), task));
                    this.viewer.update(stepItem, null);
                }
                else {
                    stepItem.setLabel(step.getLabel());
                    this.viewer.update(stepItem, null);
                }
            }
            // Guards the last viewer update in case the tree was disposed before this queued work
            // ran.
            if (null != this.viewer && !SwtUtils.isDisposed(this.viewer.getTree())) {
                this.viewer.update(item, null);
            }
        });
    }

    public void addChangeCallback(final Runnable callback) {
        this.changeCallbacks.add(callback);
    }

    private void runChangeCallbacks() {
        this.changeCallbacks.forEach(Runnable::run);
    }

    /**
     * A finished task that has children shows its summary. Any other task shows its current status
     * text.
     */
    private static String statusText(final Task task) {
        return task.isFinished() && !task.getChildren().isEmpty() ? task.getSummary(): task.getStatusText();
    }

    /**
     * Works on a copy so that the task's own label is not changed. For example, label "Export"
     * with status "50%" gives "Export 50%", while an empty label gives just "50%" with no leading
     * space.
     */
    private static StyledString buildLabel(final StyledString s, final Task task) {
        final StyledString label = StyledStringUtils.copy(s);
        if (!label.isEmpty()) {
            label.append(" ");
        }
        label.append(statusText(task));
        return label;
    }

    /**
     * Old entries are disposed first so the menu reflects the current selection. With no task
     * selected the menu stays empty. Copy and Copy All come first, followed by either Cancel or
     * Remove depending on the task state, then the extra actions.
     */
    final void populateContextMenu(final Menu menu) {
        final MenuItem[] mis = menu.getItems();
        for (final MenuItem menuItem : mis) {
            menuItem.dispose();
        }
        final Task task = this.getSelectedTask();
        final TaskItem item = this.getSelectedItem();
        if (null == item || task == null) {
            return;
        }

        final MenuEntry copyEntry = new MenuEntry(menu, SWT.PUSH);
        copyEntry.setText("Co&py");
        copyEntry.setImage(MenuIcons.getImage(IconKeys.Copy));
        copyEntry.addSelectionListener(new CopySelectionListener(this, item));
        final MenuEntry copyAllEntry = new MenuEntry(menu, SWT.PUSH);
        copyAllEntry.applyTheme();
        copyAllEntry.setText("Copy &All");
        copyAllEntry.addSelectionListener(new CopyAllListener(this));
        if (task.getState() == TaskState.RUNNING || task.getState() == TaskState.PENDING) {
            new MenuItem(menu, SWT.SEPARATOR);
            final MenuEntry cancelEntry = new MenuEntry(menu, SWT.PUSH);
            cancelEntry.setText("&Cancel");
            MenuItemBinder.showShortcut(cancelEntry, ActionIds.GENERAL_REMOVE_ITEM);
            cancelEntry.applyTheme();
            cancelEntry.addSelectionListener(new CancelSelectionListener(this, task));
            // Cancel is shown for a running or pending task, but it is greyed out when the task
            // reports that it cannot be cancelled.
            cancelEntry.setEnabled(task.isCancellable());
        }
        else if (task.isFinished()) {
            final MenuEntry removeEntry = new MenuEntry(menu, SWT.PUSH);
            removeEntry.setText("&Remove");
            removeEntry.applyTheme();
            MenuItemBinder.showShortcut(removeEntry, ActionIds.GENERAL_REMOVE_ITEM);
            removeEntry.addSelectionListener(new RemoveSelectionListener(this, task));
        }
        final List<MenuAction> actions = this.buildMenuActions(task);
        // buildMenuActions always adds the status-log action, so this separator is always added.
        if (!actions.isEmpty()) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        for (final MenuAction action : actions) {
            final MenuEntry actionEntry = new MenuEntry(menu, SWT.PUSH);
            actionEntry.setText(action.name);
            actionEntry.applyTheme();
            actionEntry.addSelectionListener(new ActionSelectionListener(this, action));
            actionEntry.setEnabled(action.enabled);
        }
    }

    /**
     * The status-log action is enabled only when hasStatusLog is true, and the file-reveal actions
     * only once the task has completed. If building a reveal action throws, the exception is
     * logged and that entry is left out, while the other entries remain.
     */
    private List<MenuAction> buildMenuActions(final Task task) {
        final List<MenuAction> actions = new ArrayList<>();
        actions.add(new MenuAction("Show status log...", () -> this.showStatusLog(task), this.hasStatusLog(task)));
        if (task.getOutputFile() != null) {
            try {
                actions.add(new MenuAction(Platform.isMac() ? "Reveal in Finder...": "Open in File Explorer...", FileExplorer.revealAction(task.getOutputFile()), task.isCompleted()));
            }
            catch (Exception e) {
                Logger.warn(e);
            }
        }
        if (task.getLogFile() != null) {
            try {
                actions.add(new MenuAction(Platform.isMac() ? "Reveal Log in Finder...": "Open Log in File Explorer...", FileExplorer.revealAction(task.getLogFile()), task.isCompleted()));
            }
            catch (Exception e) {
                Logger.warn(e);
            }
        }
        return actions;
    }

    /**
     * A DONE task with warnings or errors is shown as WARNING. An ERROR task is shown as ERROR
     * when it has no children or has a fatal error, and as WARNING otherwise. Every other case is
     * INFORMATION. The dialog's parent is this panel's shell while the task window is open, and
     * the main shell otherwise.
     */
    public void showStatusLog(final Task task) {
        MessageType type = null;
        switch (task.getState()) {
            default: {
                type = MessageType.INFORMATION;
                break;
            }
            case DONE: {
                if (task.hasWarnings() || task.hasErrors()) {
                    type = MessageType.WARNING;
                    break;
                }
                type = MessageType.INFORMATION;
                break;
            }
            case ERROR: {
                if (task.getChildren().isEmpty() || task.hasFatalError()) {
                    type = MessageType.ERROR;
                    break;
                }
                type = MessageType.WARNING;
                break;
            }
        }
        MessageDialog.open(GuiManager.getInstance().getTaskWindow().isOpen() ? this.getShell(): GuiManager.getShell(), "Report", task.formatLog(MessageLevel.NORMAL), MessageDialog.options().type(type).heading("Status Log"));
    }

    /**
     * For example, roots A and B, with A holding A1 then A2, give "A\nA1\nA2\nB\n". Each child
     * list is inserted backwards at index 0 so its order is kept. An empty tree leaves the
     * clipboard untouched.
     */
    final void copyAllText() {
        final StringBuilder sb = new StringBuilder();
        // Depth-first walk: children are pushed to the front in their original order.
        final List<TreeItem> descendants = new ArrayList<>();
        if (this.tree.getItems() != null) {
            descendants.addAll(Arrays.asList(this.tree.getItems()));
        }
        while (!descendants.isEmpty()) {
            final TreeItem item = descendants.remove(0);
            sb.append(item.getText());
            sb.append('\n');
            final TreeItem[] children = item.getItems();
            if (children != null) {
                for (int i = children.length - 1; i >= 0; --i) {
                    descendants.add(0, children[i]);
                }
            }
        }
        final String text = sb.toString();
        if (!text.isEmpty()) {
            ClipboardUtils.copyToClipboard(text);
        }
    }

    /**
     * Searches breadth-first through all rows, nested ones included, then selects the first row
     * holding this task and scrolls to it. If no row matches, the selection is left unchanged.
     */
    public void selectTask(final Task task) {
        if (task == null) {
            return;
        }
        final TreeItem[] items = this.tree.getItems();
        if (items == null) {
            return;
        }
        final Queue<TreeItem> toExplore = new ArrayDeque<>(Arrays.asList(items));
        while (!toExplore.isEmpty()) {
            final TreeItem curItem = toExplore.poll();
            if (task.equals(this.getTaskOf(curItem))) {
                this.tree.select(curItem);
                this.tree.showItem(curItem);
                break;
            }
            toExplore.addAll(Arrays.asList(curItem.getItems()));
        }
    }

    /**
     * Passes the colour on to the tree so it matches the panel.
     */
    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        this.tree.setBackground(color);
    }

    /**
     * Once the tree is disposed the listener is silently not registered.
     */
    public void addTreeSelectionListener(final SelectionListener listener) {
        if (!SwtUtils.isDisposed(this.tree)) {
            this.tree.addSelectionListener(listener);
        }
    }

    /**
     * The disposal check is made on the tree, but the listener is registered on the viewer.
     */
    public void addPostSelectionListener(final ISelectionChangedListener listener) {
        if (!SwtUtils.isDisposed(this.tree)) {
            this.viewer.addPostSelectionChangedListener(listener);
        }
    }

    /**
     * True only when the log has at least one message whose severity is NORMAL or higher. A log
     * holding only lower-level messages counts as having none.
     */
    public boolean hasStatusLog(final Task task) {
        return !task.getLog().isEmpty() && task.getLog().getMessages().stream().anyMatch(m -> m.getLevel().severity >= MessageLevel.NORMAL.severity);
    }
}
