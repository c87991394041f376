/*
 * Decides feature availability from the stored licence's editions and shows a message when a
 * feature is locked. The licence status is read once into a static field and reused until refresh
 * clears it; reading and clearing are both synchronized on the class.
 */
package t3.utils;

import java.util.Collection;
import java.util.EnumSet;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.common.license2.License;
import t3.common.license2.LicenseManager;
import t3.common.licensing.LicenseStatus;
import t3.common.licensing.Product;

/**
 * Answers whether a feature is available in the editions the stored licence enables; without a
 * valid licence only CORE is.
 */
public class FeatureGate
{
  /**
   * One manager shared by all callers, also handed out through getLicenseManager.
   */
  private static final LicenseManager LICENSE_MANAGER = new LicenseManager(new Product("Nimbus Workbench"), "license");

  public static LicenseManager getLicenseManager()
    {
      return LICENSE_MANAGER;
    }

  /**
   * The stored licence as last resolved; labels ask for features on every paint, so the store is
   * read once, and again after refresh. Its dates are checked on every call.
   */
  private static LicenseStatus status;

  /**
   * Reads the stored licence again, after one was registered or removed.
   */
  public static synchronized void refresh()
    {
      status = null;
    }

  private static synchronized Collection<Edition> getEditions()
    {
      if (status == null)
        {
          status = LICENSE_MANAGER.getLicenseStatus();
        }
      // A cached status that is not a License or is no longer valid falls back to CORE without
      // rereading the store.
      if (status instanceof License && status.isValidStatus())
        {
          return ((License) status).getEditions();
        }
      return EnumSet.of(Edition.CORE);
    }

  public static boolean hasFeature(Feature feature)
    {
      // True when the licensed editions and the feature's enabling editions share an element; e.g.
      // {CORE} against {PRO, ENTERPRISE} gives false.
      return getEditions().stream().anyMatch(feature.getEnablingEditions()::contains);
    }

  /**
   * @return true when the feature is available; otherwise tells the user which editions enable it
   *         and returns false
   */
  public static boolean checkFeature(Shell shell, Feature feature)
    {
      if (hasFeature(feature))
        {
          return true;
        }
      MessageDialog.openInformation(shell, feature.getFeature(), lockedMessage(feature));
      return false;
    }

  static String lockedMessage(Feature feature)
    {
      // EnumSet iterates in declaration order, so TASK_SCHEDULING lists Pro and then Enterprise,
      // joined by ", ".
      return String.format("%s is only available in %s.", feature.getFeature(),
          feature.getEnablingEditions().stream().map(Edition::getFullAppDisplayString).collect(Collectors.joining(", ")));
    }
}
