/*
 * Rows form their own tree that mirrors the tasks. Constructing a row with a parent adds it to
 * that parent's children, and the code that fills the view sets each row's label and image.
 */
package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * A row of the operations tree: an operation or one of its steps, with what the row shows.
 */
public class TaskItem {
  private final TaskItem parentItem;
  private final Task task;
  private final List<TaskItem> children = new ArrayList<>();
  private StyledString label = new StyledString();
  private Image image;

  public TaskItem(Task task) {
    this(null, task);
  }

  public TaskItem(TaskItem parentItem, Task task) {
    this.parentItem = parentItem;
    this.task = task;
    // Creating a row is enough to attach it; a root row has no parent and is added nowhere.
    if (parentItem != null) {
      parentItem.children.add(this);
    }
  }

  /**
   * A step's row, under its operation's row; its task is the operation's.
   */
  public TaskItem(TaskItem parentItem, TaskStep step) {
    // This goes through the two-argument constructor, so the step row is attached too; parentItem
    // must not be null.
    this(parentItem, parentItem.getTask());
  }

  public Task getTask() {
    return task;
  }

  public TaskItem getParentItem() {
    return parentItem;
  }

  public List<TaskItem> getChildren() {
    return children;
  }

  public StyledString getLabel() {
    return label;
  }

  public void setLabel(StyledString label) {
    this.label = label;
  }

  public void setText(String text) {
    this.label = new StyledString(text);
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }
}
