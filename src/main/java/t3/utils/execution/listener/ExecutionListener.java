/*
 * One callback receiving the started task, typed as app.task.Task.
 */
package t3.utils.execution.listener;

/**
 * Told when a task was started.
 */
public interface ExecutionListener {
  void executionStarted(app.task.Task task);
}
