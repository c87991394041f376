/*
 * Base for user actions, where each subclass puts its work in perform.
 */
package t3.utils.ui;

/**
 * Something the user can do from a menu or a key.
 */
public abstract class UiAction {

  public abstract void perform();
}
