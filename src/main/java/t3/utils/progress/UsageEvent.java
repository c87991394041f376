/*
 * Usage actions reported by EventDispatcher, each looked up as a quickstart feature key.
 */
package t3.utils.progress;

public enum UsageEvent {
  SEARCH_IN_EXECUTED,
  QUERY_CODE_GENERATED,
  BULK_UPDATE
}
