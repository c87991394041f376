/*
 * A JFace tree viewer over TaskItem rows. The input is a List of root items, and the content
 * provider walks each item's child list and parent link. A delegating styled label provider draws
 * each item's styled label and image, and every refresh also expands the whole tree.
 */
package t3.utils.d.tree;

import java.util.List;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;

import t3.utils.tasks.TaskItem;

/**
 * Shows the operations' rows: the input is the list of root rows, each row's children under it.
 */
class TaskTreeViewer extends TreeViewer {

    /**
     * Adapts TaskItem to JFace's styled label interface. Every element is cast to TaskItem, so the
     * input list and every child list must hold only TaskItems, or a ClassCastException follows.
     */
    private static class ItemLabels extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
        @Override
        public StyledString getStyledText(final Object element) {
            return ((TaskItem) element).getLabel();
        }

        @Override
        public Image getImage(final Object element) {
            return ((TaskItem) element).getImage();
        }
    }

    TaskTreeViewer(final Tree tree) {
        super(tree);
        setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(final Object input) {
                // The input must be a List; its items become the top-level rows in list order.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(final Object element) {
                return ((TaskItem) element).getChildren().toArray();
            }

            @Override
            public Object getParent(final Object element) {
                return ((TaskItem) element).getParentItem();
            }

            @Override
            public boolean hasChildren(final Object element) {
                // Decides whether a row gets an expand arrow, so it must agree with getChildren:
                // an empty child list means no arrow.
                return !((TaskItem) element).getChildren().isEmpty();
            }
        });
        setLabelProvider(new DelegatingStyledCellLabelProvider(new ItemLabels()));
    }

    /**
     * Operations are shown with their steps and sub-operations open.
     */
    @Override
    public void refresh() {
        super.refresh();
        // Expanding comes after the refresh, so rows that the refresh just created are opened too.
        expandAll();
    }
}
