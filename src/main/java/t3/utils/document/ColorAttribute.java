/*
 * Wraps an SWT Color so a DocumentNode can carry it in its attributes and findAttribute can find
 * it by class.
 */
package t3.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * A colour a document carries, shown behind its cells.
 */
public class ColorAttribute
{
  private final Color color;

  public ColorAttribute(Color color)
    {
      this.color = color;
    }

  public Color getColor()
    {
      return color;
    }
}
