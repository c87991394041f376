/*
 * Feeds the task tree. The root lists tasks that have no parent, a folder lists tasks whose parent
 * id equals its own id, and the children are sorted with the view's comparator. When a search
 * filter or kind filter is active, getElements rebuilds the matched hierarchy paths and
 * getChildren keeps only tasks that lie on one of them, so folders that lead to a match stay
 * visible.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;

final class TaskTreeContentProvider implements ITreeContentProvider {

    /**
     * Each entry is the path that hierarchy.getPath returns for one matching task, as of the last
     * getElements call.
     */
    private final List<List<Task>> matchedGroups;

    final TaskListView view;

    TaskTreeContentProvider(TaskListView view) {
        this.view = view;
        matchedGroups = new ArrayList<>();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Matches are only refreshed here, so getChildren relies on getElements having run since
        // the filters last changed.
        if (view.searchFilter.isActive() || view.kindFilter != null)
            refreshMatches();
        return ((List<Task>) inputElement).toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        Task t = (Task) parentElement;

        if (!t.isFolder() && !t.isRoot())
            return new Object[0];

        List<Task> children = new ArrayList<>();

        if (t.isRoot()) {
            for (Task x : view.tasks)
                if (!x.hasParent())
                    children.add(x);
        } else {
            for (Task x : view.tasks)
                if (Objects.equals(t.getId(), x.getParentId()))
                    children.add(x);
        }

        if (view.searchFilter.isActive() || view.kindFilter != null)
            children = filterMatches(children);

        children.sort(view.getComparator());

        return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        Task t = (Task) element;

        if (t.isRoot())
            return null;
        else if (t.hasParent())
            return TaskListView.hierarchy.findFolder(t.getParentId());

        return TaskListView.rootTask;
    }

    @Override
    public boolean hasChildren(Object element) {
        Task t = (Task) element;

        if (t.isRoot())
            return view.tasks.size() > 0;

        if (!t.isFolder())
            return false;

        // This check ignores the filters, so a folder can report children that getChildren then
        // filters out.
        for (Task c : view.tasks)
            if (Objects.equals(t.getId(), c.getParentId()))
                return true;

        return false;
    }

    private List<Task> filterMatches(List<Task> tasks) {
        List<Task> filteredTasks = new ArrayList<>();

        // Keep only tasks that appear in one of the matched groups.
        for (Task t : tasks) {
            if (isMatched(t))
                filteredTasks.add(t);
        }

        return filteredTasks;
    }

    private boolean isMatched(Task t) {
        for (List<Task> path : matchedGroups) {
            if (path.stream().anyMatch(onPath -> Objects.equals(onPath, t)))
                return true;
        }

        return false;
    }

    private void refreshMatches() {
        matchedGroups.clear();

        for (Task t : view.tasks) {
            // A task must pass every active filter: its kind must be in the kind set, and its name
            // must contain the search text, ignoring case.
            if ((view.kindFilter != null && !view.kindFilter.contains(t.getKind()))
                    || (view.searchFilter.isActive() && !StringUtils.containsIgnoreCase(t.getName(), view.searchFilter.getText()))) {
                continue;
            }

            matchedGroups.add(TaskListView.hierarchy.getPath(t, true));
        }
    }

}
