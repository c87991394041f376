/*
 * A shortcut to JFace's GridLayoutFactory.fillDefaults for building grid layouts.
 */
package t3.utils.swt;

import org.eclipse.jface.layout.GridLayoutFactory;

public class LayoutBuilder {

  public static GridLayoutFactory fillDefaults() {
    return GridLayoutFactory.fillDefaults();
  }
}
