/*
 * Lets the user see, register and remove the stored licence through the LicenseManager. Register
 * and Remove are custom button ids. buttonPressed handles them without closing the dialog, and
 * after each action showReport rebuilds the text from the current status. Every other button id
 * closes the dialog.
 */
package t3.dataman.gui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.license2.License;
import t3.common.license2.LicenseManager;
import t3.common.license2.LicenseReports;
import t3.common.licensing.LicenseStatus;
import t3.utils.FeatureGate;

/**
 * The licence window: the report of the stored licence, a key to register, and its removal.
 */
public class LicenseDialog extends Dialog {
  /**
   * CLIENT_ID is the first id JFace leaves for custom buttons, so these two cannot clash with
   * standard ids such as CLOSE_ID.
   */
  static final int REGISTER = IDialogConstants.CLIENT_ID;
  static final int REMOVE = IDialogConstants.CLIENT_ID + 1;

  private final LicenseManager manager;
  private Text report;
  private Text key;

  public LicenseDialog(Shell parent, LicenseManager manager) {
    super(parent);
    this.manager = manager;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Licence");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    report = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
    report.setLayoutData(new GridData(500, 200));
    new Label(area, SWT.NONE).setText("Licence key:");
    key = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP);
    key.setLayoutData(new GridData(500, 80));
    // showReport writes into report, so it must run after the text widgets are created.
    showReport();
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, REGISTER, "&Register", false);
    createButton(parent, REMOVE, "Re&move", false);
    // Close is the default button of the dialog.
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == REGISTER) {
      try {
        // A refused key (SecurityException) is shown with its message and the dialog stays open.
        // Other exceptions are not caught here. The report is refreshed whether or not
        // registration succeeded.
        manager.registerLicense(key.getText());
      } catch (SecurityException e) {
        MessageDialog.openError(getShell(), "Licence key refused", e.getMessage());
      }
      showReport();
    } else if (buttonId == REMOVE) {
      manager.removeLicense();
      showReport();
    } else {
      // The only other id created here is CLOSE_ID.
      close();
    }
  }

  private void showReport() {
    // The feature gate is refreshed before the status is read, so it follows a registration or
    // removal made in this dialog.
    FeatureGate.refresh();
    LicenseStatus status = manager.getLicenseStatus();
    // Only a parsed License gets the full description. UNKNOWN or any other status gets the report
    // built from two nulls.
    report.setText(status instanceof License ? LicenseReports.describeLicense((License) status) : LicenseReports.buildLicenseReport(null, null));
  }
}
