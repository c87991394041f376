/*
 * Wraps NaN, or any text containing Infinity, in double quotes, so -Infinity becomes "-Infinity";
 * other text returns unchanged.
 */
package t3.utils.bson.json;

class NonFiniteNumberQuoter
{
  private final String quote = "\"";

  public String quoteNonFinite(final String text)
    {
      if (text.equals("NaN") || text.contains("Infinity"))
        {
          return quote + text + quote;
        }
      return text;
    }
}
