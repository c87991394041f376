package t3.utils.gui;

/**
 * The program's fonts besides the system font.
 */
public enum FontKey {
  /**
   * Bold, two points larger than the system font.
   */
  DIALOG_TITLE_MAIN_FONT
}
