/*
 * Lets a value give itself as a raw Map.
 */
package t3.utils.gui.editor.model.common.values;

import java.util.Map;

/**
 * A value that has a map form.
 */
public interface MapConvertible
{
  /**
   * Raw type, so keys and values are untyped.
   */
  Map toMap();
}
