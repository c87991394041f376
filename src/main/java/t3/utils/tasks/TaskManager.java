/*
 * Keeps the top-level tasks and a listener list, both copy-on-write, so listeners can be added
 * while events go out. Every add, update, cancel and removal is passed to all listeners in
 * registration order.
 */
package t3.utils.tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The running and finished background operations, and the listeners told about them.
 */
public class TaskManager {
  private final List<Task> tasks = new CopyOnWriteArrayList<>();
  private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(TaskListener listener) {
    listeners.add(listener);
  }

  public void forEachListener(Consumer<TaskListener> action) {
    listeners.forEach(action);
  }

  /**
   * @return a builder of a new operation; start() adds it here and starts it
   */
  public Task.Builder newOperation() {
    return new Task.Builder(this, null);
  }

  void add(Task task) {
    // Child tasks are announced to listeners but not listed here; they are reached through their
    // parent's getChildren.
    if (task.getParent() == null) {
      tasks.add(task);
    }
    forEachListener(l -> l.taskAdded(task));
  }

  void updated(Task task) {
    forEachListener(l -> l.taskUpdated(task));
  }

  public List<Task> getTasks() {
    return tasks;
  }

  /**
   * Asks a running operation to stop; it ends failed once its work sees the request.
   */
  public void cancel(Task task) {
    task.requestCancel();
    updated(task);
  }

  public void remove(Task task) {
    // Listeners are told even when the task was not in the list, for example a child task.
    tasks.remove(task);
    forEachListener(l -> l.taskRemoved(task));
  }
}
