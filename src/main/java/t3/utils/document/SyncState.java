/*
 * Maps each one-sided comparison state to an SWT system colour: dark green for a row that exists
 * only in the source, dark red for a row that exists only in the target. The colours come from the
 * default Display and are owned by the system, so callers must not dispose them.
 */
package t3.utils.document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Where a compared row exists: a side that lacks the row shows the other side's colour.
 */
public enum SyncState
{
  SOURCE_ONLY_TARGET_SIDE(SWT.COLOR_DARK_GREEN),
  TARGET_ONLY_SOURCE_SIDE(SWT.COLOR_DARK_RED);

  private final int systemColor;

  SyncState(int systemColor)
    {
      this.systemColor = systemColor;
    }

  public Color getSyncColour()
    {
      return Display.getDefault().getSystemColor(systemColor);
    }
}
