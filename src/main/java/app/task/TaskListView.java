/*
 * Shows the repository's task list as a tree under a static root folder, with columns for name,
 * schedule and last run. It also hosts the buttons that create, duplicate, run and schedule tasks.
 * The search text and the kind combo write into searchFilter and kindFilter and refresh the
 * viewer, whose content provider is given this view. Hierarchy resolves parent ids to folders by
 * scanning the repository. Every change goes through save, which writes via TaskRepository and
 * then refreshes and expands the tree; new items land in the folder of the current selection.
 */
package app.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.explorer.StyledLabelWrapper;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptJob;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptUnit;
import t3.task.support.TaskKind;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconKeys;
import t3.utils.gui.icons.MenuIcons;

/**
 * The saved tasks and their folders as a tree under one root, with their schedules and last runs,
 * a search text and a kind filter, and the actions on them.
 */
public class TaskListView extends Composite {

    /**
     * The folders the tasks sit in.
     */
    public static class Hierarchy {
        /**
         * @return the folder with this id, or null
         */
        public Task findFolder(Object id) {
            // Scans the repository on each call; a null id, as for a top-level task, matches
            // nothing and gives null.
            return TaskRepository.getInstance().getTasks().stream().filter(t -> t.isFolder() && t.getId().equals(id)).findFirst().orElse(null);
        }

        /**
         * @return the folders from the task up to the top, with the task first when withSelf
         */
        public List<Task> getPath(Task task, boolean withSelf) {
            List<Task> path = new ArrayList<>();
            if (withSelf) {
                path.add(task);
            }
            // Stops at a task with no parent or at a folder already on the path, so a cycle of
            // parent ids can't loop; for a task in folder B inside folder A, withSelf gives [task,
            // B, A].
            for (Task folder = findFolder(task.getParentId()); folder != null && !path.contains(folder); folder = findFolder(folder.getParentId())) {
                path.add(folder);
            }
            return path;
        }
    }

    /**
     * The search text; active while not blank.
     */
    public static class SearchFilter {
        /**
         * Starts empty, so the filter stays inactive until the user types.
         */
        private String text = "";

        public boolean isActive() {
            return !text.isBlank();
        }

        public String getText() {
            return text;
        }
    }

    static final Image lockedFeatureImage = MenuIcons.getImage(IconKeys.FeatureLocked);
    /**
     * Built once for all views and never saved; it is the tree's only input element, and
     * selected() ignores it.
     */
    static final Task rootTask = new TaskFolder("All tasks", true);
    static final Hierarchy hierarchy = new Hierarchy();

    final SearchFilter searchFilter = new SearchFilter();
    /**
     * Null means every kind; otherwise it holds the one chosen kind.
     */
    Set<TaskKind> kindFilter;
    /**
     * The repository's live list, so saved tasks appear without reloading.
     */
    final List<Task> tasks = TaskRepository.getInstance().getTasks();
    TreeViewer viewer;
    final Text search;
    final Combo kinds;

    public TaskListView(Composite parent) {
        super(parent, SWT.NONE);
        // Seven columns hold the search box, the kind combo and five buttons; the tree below spans
        // all of them.
        setLayout(new GridLayout(7, false));
        search = new Text(this, SWT.BORDER | SWT.SEARCH);
        search.setMessage("Search tasks");
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The listener uses viewer, which is assigned further down; it fires only after
        // construction, when viewer is set.
        search.addListener(SWT.Modify, e -> {
            searchFilter.text = search.getText();
            viewer.refresh();
        });
        kinds = new Combo(this, SWT.READ_ONLY);
        kinds.add("All kinds");
        for (TaskKind kind : TaskKind.values()) {
            kinds.add(kind.getDescription());
        }
        kinds.select(0);
        kinds.addListener(SWT.Selection, e -> {
            // Entry 0 is "All kinds", so combo index i maps to TaskKind.values()[i - 1]; index 2
            // selects the second kind.
            kindFilter = kinds.getSelectionIndex() == 0 ? null : EnumSet.of(TaskKind.values()[kinds.getSelectionIndex() - 1]);
            viewer.refresh();
        });
        button("New folder", this::newFolder);
        button("New script task", this::newScriptTask);
        button("Duplicate", this::duplicate);
        // The listener refreshes the tree when the run reports back, so the last-run column can
        // change.
        button("Run", () -> selected().run(task -> viewer.refresh()));
        button("Schedule", () -> {
            TaskScheduler.INSTANCE.schedule(selected(), getShell());
            viewer.refresh();
        });

        viewer = new TreeViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
        viewer.getTree().setHeaderVisible(true);
        column("Name", 260, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Task) element).getName();
            }
        });
        column("Schedule", 320, new ScheduleLabelProvider());
        column("Last run", 160, new DateLabelProvider());
        // Without this, the getToolTipText overrides set up in column would not show.
        ColumnViewerToolTipSupport.enableFor(viewer);
        viewer.setContentProvider(new TaskTreeContentProvider(this));
        // The root is the single input element, and the content provider supplies what sits under
        // it.
        viewer.setInput(List.of(rootTask));
        viewer.expandAll();
    }

    private void button(String text, Runnable action) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> {
            // Actions other than the New ones need a selected task; the New ones also run with
            // nothing selected and then create at the top level.
            if (selected() != null || text.startsWith("New")) {
                action.run();
            }
        });
    }

    private void column(String title, int width, ColumnLabelProvider labels) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        // The plain provider is wrapped for styled drawing, while tool tips are taken straight
        // from it.
        column.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelWrapper(labels)) {
            @Override
            public String getToolTipText(Object element) {
                return labels.getToolTipText(element);
            }
        });
    }

    Comparator<Task> getComparator() {
        // False sorts before true, so folders come before tasks; within each group, names compare
        // lowercased, so "alpha" precedes "Beta".
        return Comparator.comparing((Task t) -> !t.isFolder()).thenComparing(t -> t.getName().toLowerCase());
    }

    Task selected() {
        Task task = (Task) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        // The root counts as no selection, so the actions can't act on it.
        return task == null || task.isRoot() ? null : task;
    }

    /**
     * @return the selected folder, or the folder of the selected task
     */
    private UUID targetFolder() {
        Task task = selected();
        // A selected folder is the target itself, and a selected task gives its own folder;
        // nothing selected, or the root, gives null, which means the top level.
        return task == null ? null : (UUID) (task.isFolder() ? task.getId() : task.getParentId());
    }

    void save(Task task) {
        try {
            TaskRepository.getInstance().save(task);
        } catch (IOException e) {
            Dialogs.showException(getShell(), "Failed to save task", "The task was not saved.", e);
        }
        // The tree is refreshed even after a failed save.
        viewer.refresh();
        viewer.expandAll();
    }

    void newFolder() {
        // No validator is given, so any text, a blank one included, becomes the name.
        InputDialog name = new InputDialog(getShell(), "New folder", "Folder name:", "", null);
        if (name.open() == Dialog.OK) {
            TaskFolder folder = new TaskFolder(name.getValue(), false);
            folder.setParentId(targetFolder());
            save(folder);
        }
    }

    void duplicate() {
        Task original = selected();
        Task copy = original.duplicate();
        // The copy is placed in the original's folder here, because a folder's duplicate has no
        // parent.
        copy.setParentId((UUID) original.getParentId());
        save(copy);
    }

    /**
     * Asks for a name, a saved connection, a database and the scripts: each part between lines of
     * "---" is a unit.
     */
    void newScriptTask() {
        ScriptTaskDialog dialog = new ScriptTaskDialog(getShell());
        if (dialog.open() == Dialog.OK) {
            List<IntelliShellScriptUnit> units = new ArrayList<>();
            // The multiline pattern splits at lines holding only --- and trailing whitespace. For
            // example, "a\n---\nb" gives the units "a" and "b". Blank parts, such as the one
            // before a leading separator, are dropped.
            for (String script : dialog.scripts.split("(?m)^---\\s*$")) {
                if (!script.isBlank()) {
                    // All units share the connection and database picked in the dialog.
                    units.add(new IntelliShellScriptUnit(dialog.connectionId, dialog.database, script.strip()));
                }
            }
            IntelliShellScriptTask task = IntelliShellScriptTask.create(dialog.name, new IntelliShellScriptJob(units));
            task.setParentId(targetFolder());
            save(task);
        }
    }

    static class ScriptTaskDialog extends Dialog {
        String name;
        String connectionId;
        String database;
        String scripts;
        private Text nameText;
        private Combo connection;
        private Text databaseText;
        private Text scriptText;
        /**
         * Copied once when the dialog is made, so the combo's indexes and this list stay aligned.
         */
        private final List<ConnectionEntry> entries = new ArrayList<>(ConnectionRegistry.getInstance().getEntries());

        ScriptTaskDialog(Shell parent) {
            super(parent);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("New script task");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            ((GridLayout) area.getLayout()).numColumns = 2;
            new Label(area, SWT.NONE).setText("Name:");
            nameText = new Text(area, SWT.BORDER);
            nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(area, SWT.NONE).setText("Connection:");
            connection = new Combo(area, SWT.READ_ONLY);
            entries.forEach(e -> connection.add(e.getName()));
            // With no saved connections the combo stays empty and select(0) leaves no selection,
            // which okPressed checks for.
            connection.select(0);
            new Label(area, SWT.NONE).setText("Database:");
            databaseText = new Text(area, SWT.BORDER);
            databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(area, SWT.NONE).setText("Scripts:");
            scriptText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
            scriptText.setLayoutData(new GridData(400, 160));
            return area;
        }

        @Override
        protected void okPressed() {
            // Returning without calling super.okPressed keeps the dialog open.
            if (connection.getSelectionIndex() < 0) {
                Dialogs.showError(getShell(), "New script task", "Connect to a server first: a script runs on a saved connection.");
                return;
            }
            // The fields are read only on OK, while the widgets still exist; Cancel leaves them
            // null.
            name = nameText.getText().trim();
            connectionId = entries.get(connection.getSelectionIndex()).getId().toString();
            database = databaseText.getText().trim();
            scripts = scriptText.getText();
            super.okPressed();
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, "Create", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }
}
