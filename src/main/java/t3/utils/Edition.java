/*
 * Lists the licence editions with their display names.
 */
package t3.utils;

/**
 * The editions a licence can enable. Without a valid licence the program runs as CORE.
 */
public enum Edition
{
  CORE("Core"),
  PRO("Pro"),
  ENTERPRISE("Enterprise");

  private final String displayName;

  Edition(String displayName)
    {
      this.displayName = displayName;
    }

  public String getFullAppDisplayString()
    {
      // The program name followed by the display name, as shown in locked-feature messages.
      return "Nimbus Workbench " + displayName;
    }
}
