/*
 * Writes a Double through NumberFormatter and then quotes non-finite results with
 * NonFiniteNumberQuoter; any other object is written as its toString text.
 */
package t3.utils.bson.json;

import t3.utils.NumberFormatter;
import t3.utils.WriterMode;

class QuotedDoubleSerializer extends ValueSerializer
{
  private NonFiniteNumberQuoter quoter;

  public QuotedDoubleSerializer()
    {
      quoter = new NonFiniteNumberQuoter();
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      if (!(obj instanceof Double))
        {
          append(buf, obj.toString());
          return;
        }
      Double dblVal = (Double) obj;
      String text = NumberFormatter.format(dblVal);
      // Finite text stays bare, while the text NaN becomes "NaN".
      text = quoter.quoteNonFinite(text);
      append(buf, text);
    }
}
