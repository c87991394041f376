/*
 * Subclasses name their task type through the string that getType returns.
 */
package t3.utils.storage;

/**
 * A task type that storage names.
 */
public abstract class TaskTypeBase {
  public abstract String getType();
}
