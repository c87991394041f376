/*
 * Pairs each keyed action with its SWT key code and the label shown in menus.
 */
package t3.utils.keybindings;

import org.eclipse.swt.SWT;

/**
 * Actions that have a key.
 */
public enum ActionIds {
  GENERAL_REMOVE_ITEM(SWT.DEL, "Del");

  /**
   * MenuBinder compares this with KeyEvent.keyCode, and MenuItemBinder shows keyText.
   */
  final int keyCode;
  final String keyText;

  ActionIds(int keyCode, String keyText) {
    this.keyCode = keyCode;
    this.keyText = keyText;
  }
}
