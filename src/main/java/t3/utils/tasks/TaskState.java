/*
 * The life cycle runs PENDING until start(), then RUNNING, then DONE or ERROR.
 */
package t3.utils.tasks;

public enum TaskState {
  PENDING, RUNNING, DONE, ERROR
}
