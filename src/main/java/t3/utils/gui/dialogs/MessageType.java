/*
 * Maps each message type to the JFace MessageDialog constant that MessageDialog.open passes on.
 */
package t3.utils.gui.dialogs;

public enum MessageType {
  INFORMATION(org.eclipse.jface.dialogs.MessageDialog.INFORMATION),
  WARNING(org.eclipse.jface.dialogs.MessageDialog.WARNING),
  ERROR(org.eclipse.jface.dialogs.MessageDialog.ERROR);

  /**
   * Package-private, read only by MessageDialog.
   */
  final int kind;

  MessageType(int kind) {
    this.kind = kind;
  }
}
