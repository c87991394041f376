/*
 * TaskManager calls these synchronously, on the thread making the change. tasksCleared does
 * nothing unless overridden.
 */
package t3.utils.tasks;

/**
 * Told about the background operations a TaskManager holds.
 */
public interface TaskListener {
  void taskAdded(Task task);

  void taskRemoved(Task task);

  void taskUpdated(Task task);

  /**
   * The last operation is gone.
   */
  default void tasksCleared() {
  }
}
