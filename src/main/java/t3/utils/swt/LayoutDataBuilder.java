/*
 * A shortcut to JFace's GridDataFactory.fillDefaults for building grid layout data.
 */
package t3.utils.swt;

import org.eclipse.jface.layout.GridDataFactory;

public class LayoutDataBuilder {

  public static GridDataFactory fillDefaults() {
    return GridDataFactory.fillDefaults();
  }
}
