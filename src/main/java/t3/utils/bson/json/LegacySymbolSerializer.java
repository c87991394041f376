package t3.utils.bson.json;

import t3.utils.WriterMode;

/**
 * Writes a symbol between configurable prefix and suffix text. The default wraps the escaped text
 * in quotes.
 */
class LegacySymbolSerializer extends ValueSerializer
{
  private String prefix;
  private String suffix;

  public LegacySymbolSerializer(String header, String footer)
    {
      this.prefix = header;
      this.suffix = footer;
    }

  public LegacySymbolSerializer()
    {
      this.prefix = "Symbol(\"";
      this.suffix = "\")";
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // The span from prefix to suffix is recorded as one step.
      beginValue();
      append(buf, prefix);
      append(buf, t3.utils.text.TextEscapers.JSON.escape(obj.toString()));
      append(buf, suffix);
      endValue();
    }
}
