/*
 * Lists the quickstart features, each with the label shown for it.
 */
package t3.dataman.gui.quickstart;

/**
 * The features the quickstart progress counts as tried.
 */
public enum QuickstartFeature {
  SEARCH_IN_RESULTS("Search in results"),
  QUERY_CODE("Query code"),
  BULK_UPDATE("Bulk update"),
  TASK_RUN("Run a task"),
  TASK_SCHEDULER("Open the task scheduler"),
  TASK_SCHEDULE("Schedule a task");

  private final String displayName;

  QuickstartFeature(String displayName) {
    this.displayName = displayName;
  }

  /**
   * Returning the label here makes lists and combos show it, while valueOf still takes the
   * constant name.
   */
  @Override
  public String toString() {
    return displayName;
  }
}
