/*
 * The label is fixed when the step is made, and only this package can create steps.
 */
package t3.utils.tasks;

import org.eclipse.jface.viewers.StyledString;

/**
 * One step of a background operation.
 */
public class TaskStep {
  private final StyledString label;

  TaskStep(String label) {
    this.label = new StyledString(label);
  }

  public StyledString getLabel() {
    return label;
  }
}
