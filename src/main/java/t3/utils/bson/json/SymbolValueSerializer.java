/*
 * Writes a value's escaped text between a prefix and a suffix: the no-argument constructor gives
 * the shell Symbol("...") syntax, the other takes any pair the caller chooses; the mode is
 * ignored.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class SymbolValueSerializer extends ValueSerializer
{
  private String prefix;
  private String suffix;

  public SymbolValueSerializer(String header, String footer)
    {
      this.prefix = header;
      this.suffix = footer;
    }

  public SymbolValueSerializer()
    {
      this.prefix = "Symbol(\"";
      this.suffix = "\")";
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // The default wraps the escaped text in quotes, and the whole form is recorded as one step.
      beginValue();
      append(buf, prefix);
      append(buf, t3.utils.text.TextEscapers.JSON.escape(obj.toString()));
      append(buf, suffix);
      endValue();
    }
}
