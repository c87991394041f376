/*
 * Builds options fluently and opens a JFace message dialog of the chosen type, with the optional
 * heading placed above the message.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * A message with a heading, shown as the JFace dialog of its type.
 */
public class MessageDialog {

  public static class Options {
    /**
     * Stays INFORMATION unless type() is called.
     */
    private MessageType type = MessageType.INFORMATION;
    private String heading;

    public Options type(MessageType type) {
      this.type = type;
      return this;
    }

    public Options heading(String heading) {
      this.heading = heading;
      return this;
    }
  }

  public static Options options() {
    return new Options();
  }

  public static void open(Shell shell, String title, String message, Options options) {
    // With a heading the text is heading, blank line, message, e.g. "Saved\n\nAll done".
    String text = options.heading == null ? message : options.heading + "\n\n" + message;
    // SWT.NONE adds no extra style bits to the dialog.
    org.eclipse.jface.dialogs.MessageDialog.open(options.type.kind, shell, title, text, SWT.NONE);
  }
}
