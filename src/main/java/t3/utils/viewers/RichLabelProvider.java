/*
 * Each method receives the displayed element and answers one aspect of how it is drawn, so one
 * implementation covers every display hook, with getText as the plain counterpart of
 * getStyledText.
 */
package t3.utils.viewers;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Everything a cell shows: text and styled text, icon, colours, font and tooltip.
 */
public interface RichLabelProvider {
  StyledString getStyledText(Object element);

  String getToolTipText(Object element);

  Font getFont(Object element);

  Color getForeground(Object element);

  Color getBackground(Object element);

  Image getImage(Object element);

  String getText(Object element);
}
