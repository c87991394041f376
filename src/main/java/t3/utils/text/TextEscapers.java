/*
 * JSON escapes quotes, backslashes and the common control characters with their short escape
 * forms.
 */
package t3.utils.text;

/**
 * Escapers for text written inside quotes.
 */
public enum TextEscapers
{
  JSON;

  public String escape(String text)
    {
      StringBuilder buf = new StringBuilder();
      for (char c : text.toCharArray())
        {
          switch (c)
            {
            case '"': buf.append("\\\""); break;
            case '\\': buf.append("\\\\"); break;
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            case '\b': buf.append("\\b"); break;
            case '\f': buf.append("\\f"); break;
            default:
              if (c < 0x20)
                {
                  buf.append(String.format("\\u%04x", (int) c));
                }
              else
                {
                  buf.append(c);
                }
            }
        }
      return buf.toString();
    }
}
