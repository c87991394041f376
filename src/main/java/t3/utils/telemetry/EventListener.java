/*
 * Gets the same details Document that the log line shows, once per recorded event.
 */
package t3.utils.telemetry;

import org.bson.Document;

/**
 * Told about the task events AuthTelemetry records, with the event's details.
 */
public interface EventListener {
  void receive(ProgressEvent event, Document details);
}
