/*
 * Holds a fixed indent unit and line break; WriterState repeats the unit once per indent level and
 * hands out the break for each new line.
 */
package t3.utils.bson.json.config;

/**
 * A serializer preset's layout: the indent unit and the line break.
 */
public class Layout
{
  private final String indentUnit;
  private final String lineBreak;

  public Layout(String indentUnit, String lineBreak)
    {
      this.indentUnit = indentUnit;
      this.lineBreak = lineBreak;
    }

  public String getIndentUnit()
    {
      return indentUnit;
    }

  public String getLineBreak()
    {
      return lineBreak;
    }
}
