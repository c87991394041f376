/*
 * Tells the confirmation dialogs whether a task runs now or is scheduled.
 */
package t3.task.support;

/**
 * What a task is confirmed for.
 */
public enum TaskOperation {
  JOB_EXECUTION,
  JOB_SCHEDULING
}
