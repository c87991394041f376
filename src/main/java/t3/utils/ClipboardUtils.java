/*
 * Puts plain text on the system clipboard through SWT.
 */
package t3.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class ClipboardUtils
{
  public static void copyToClipboard(String text)
    {
      // A Clipboard is created on each call and disposed in finally, so it is released even when
      // setContents throws.
      Clipboard clipboard = new Clipboard(Display.getDefault());
      try
        {
          clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        }
      finally
        {
          clipboard.dispose();
        }
    }
}
