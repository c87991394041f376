/*
 * Maps usage and progress events to the quickstart feature each one marks as tried; the key type
 * is the raw Enum because the keys come from two enum types.
 */
package t3.dataman.gui.quickstart;

import java.util.Map;

import t3.utils.progress.UsageEvent;
import t3.utils.telemetry.ProgressEvent;

/**
 * Which usage or task event marks which quickstart feature.
 */
public class FeatureRegistry {

  /**
   * Map.of is immutable and throws at class load if a key is given twice.
   */
  public static final Map<Enum, QuickstartFeature> featuresByEvent = Map.of(
      UsageEvent.SEARCH_IN_EXECUTED, QuickstartFeature.SEARCH_IN_RESULTS,
      UsageEvent.QUERY_CODE_GENERATED, QuickstartFeature.QUERY_CODE,
      UsageEvent.BULK_UPDATE, QuickstartFeature.BULK_UPDATE,
      ProgressEvent.TASK_EXECUTED, QuickstartFeature.TASK_RUN,
      ProgressEvent.TASK_SCHEDULER_OPENED, QuickstartFeature.TASK_SCHEDULER,
      ProgressEvent.TASK_SCHEDULED, QuickstartFeature.TASK_SCHEDULE);
}
