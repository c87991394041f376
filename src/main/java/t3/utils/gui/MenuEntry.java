/*
 * Wraps an SWT MenuItem created in the given menu with the given style and passes text, image,
 * enabled state and selection listeners straight through to it. The item is made in the
 * constructor, so the menu must already exist.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item of the program's menus.
 */
public class MenuEntry {
  private final MenuItem item;

  public MenuEntry(Menu menu, int style) {
    this.item = new MenuItem(menu, style);
  }

  public void setText(String text) {
    item.setText(text);
  }

  /**
   * MenuItemBinder reads this text to append a shortcut label.
   */
  public String getText() {
    return item.getText();
  }

  public void setImage(Image image) {
    item.setImage(image);
  }

  public void setEnabled(boolean enabled) {
    item.setEnabled(enabled);
  }

  /**
   * Menu items take the platform's colours; the default theme has nothing to apply.
   */
  public void applyTheme() {
  }

  public void addSelectionListener(SelectionListener listener) {
    item.addSelectionListener(listener);
  }
}
