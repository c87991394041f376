/*
 * Lists edition-dependent features with their display names and the editions that enable each;
 * FeatureGate checks a feature against the licensed editions.
 */
package t3.utils;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Features that depend on the edition, each with the editions that enable it.
 */
public enum Feature
{
  /**
   * Enabled by PRO and ENTERPRISE only, so CORE alone does not grant it.
   */
  TASK_SCHEDULING("Task scheduling", EnumSet.of(Edition.PRO, Edition.ENTERPRISE)),
  PYLO("Pylo", EnumSet.of(Edition.PRO, Edition.ENTERPRISE)),
  /**
   * allOf includes CORE, so these two are available even without a valid licence.
   */
  READ_ONLY_LOCK("Read-only connections", EnumSet.allOf(Edition.class)),
  CONNECTION_COLORING("Connection colouring", EnumSet.allOf(Edition.class));

  private final String feature;
  private final Collection<Edition> enablingEditions;

  Feature(String feature, Collection<Edition> enablingEditions)
    {
      this.feature = feature;
      this.enablingEditions = enablingEditions;
    }

  public String getFeature()
    {
      return feature;
    }

  public Collection<Edition> getEnablingEditions()
    {
      return enablingEditions;
    }
}
