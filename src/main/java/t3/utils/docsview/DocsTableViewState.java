/*
 * Records which columns the user has hidden in a documents view. ColumnAccessor does not override
 * equals, so membership is by instance, and hiding or showing a column twice has no further
 * effect.
 */
package t3.utils.docsview;

import java.util.HashSet;
import java.util.Set;

import t3.utils.docsview.tableview.ColumnAccessor;

/**
 * What the user changed in a documents view: the hidden columns.
 */
public class DocsTableViewState {
  private final Set<ColumnAccessor> hiddenColumns = new HashSet<>();

  public boolean isColumnHidden(ColumnAccessor column) {
    return hiddenColumns.contains(column);
  }

  public void setColumnHidden(ColumnAccessor column, boolean hidden) {
    if (hidden) {
      hiddenColumns.add(column);
    } else {
      hiddenColumns.remove(column);
    }
  }
}
