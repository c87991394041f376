/*
 * One enum instance turns each task event into a BSON details document and writes it to the log as
 * JSON. It then passes that same document to every listener, on the caller's thread and in
 * registration order.
 */
package t3.utils.telemetry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.task.support.TaskKind;

/**
 * Records task events in the local log and tells its listeners. Nothing is sent anywhere.
 */
public enum AuthTelemetry {
  INSTANCE;

  private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  private void record(ProgressEvent event, Document details) {
    Logger.info("Task event " + event + ": " + details.toJson());
    listeners.forEach(l -> l.receive(event, details));
  }

  public void logTaskExecuted(TaskKind kind, boolean measured) {
    // The kind is stored by its enum name.
    record(ProgressEvent.TASK_EXECUTED, new Document("kind", kind.name()).append("measured", measured));
  }

  public void logTaskSchedulerOpened(List<String> taskDescriptions) {
    record(ProgressEvent.TASK_SCHEDULER_OPENED, new Document("tasks", taskDescriptions));
  }

  public void logTaskScheduled(List<String> taskDescriptions, Object scheduleType) {
    // String.valueOf turns a null schedule type into the text "null" instead of failing.
    record(ProgressEvent.TASK_SCHEDULED, new Document("tasks", taskDescriptions).append("schedule", String.valueOf(scheduleType)));
  }
}
