/*
 * Five log levels whose severity numbers rise in steps of ten, so levels compare numerically by
 * severity.
 */
package t3.utils.docsview;

/**
 * How much a logged message matters; severity orders the levels.
 */
public enum MessageLevel {
  DEBUG(10),
  NORMAL(20),
  WARNING(30),
  ERROR(40),
  FATAL(50);

  public final int severity;

  MessageLevel(int severity) {
    this.severity = severity;
  }
}
