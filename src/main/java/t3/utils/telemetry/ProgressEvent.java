/*
 * The constant's name appears in AuthTelemetry's log line for each event.
 */
package t3.utils.telemetry;

/**
 * Task events that may complete quickstart features.
 */
public enum ProgressEvent {
  TASK_EXECUTED,
  TASK_SCHEDULER_OPENED,
  TASK_SCHEDULED
}
