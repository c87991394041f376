/*
 * Singleton that forwards three fixed usage events to one registered listener, so setListener must
 * run before any mark method is called.
 */
package t3.utils.progress;

public enum EventDispatcher {
  INSTANCE;

  private EventListener listener;

  /**
   * Replaces any earlier listener, so only the most recently set one receives events.
   */
  public void setListener(EventListener listener) {
    this.listener = listener;
  }

  private void mark(UsageEvent event) {
    listener.receive(event);
  }

  public void markBulkUpdate() {
    mark(UsageEvent.BULK_UPDATE);
  }

  public void markQueryCodeGenerated() {
    mark(UsageEvent.QUERY_CODE_GENERATED);
  }

  public void markQuerySearchInExecuted() {
    mark(UsageEvent.SEARCH_IN_EXECUTED);
  }
}
