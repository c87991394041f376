/*
 * Appends an action's key label to a menu entry's text.
 */
package t3.utils.keybindings;

import t3.utils.gui.MenuEntry;

public class MenuItemBinder {

  /**
   * Shows the action's key beside the entry's text.
   */
  public static void showShortcut(MenuEntry entry, ActionIds action) {
    // The tab separates the label as the menu's accelerator text, e.g. "Remove\tDel".
    entry.setText(entry.getText() + "\t" + action.keyText);
  }
}
