/*
 * Writes a legacy BSONTimestamp or a BsonTimestamp as Timestamp(time, increment), optionally
 * wrapped, ignoring the mode.
 */
package t3.utils.bson.json;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;

import t3.utils.WriterMode;

/**
 * Shell form Timestamp(time, increment); the wrapping form puts it between a prefix and a suffix.
 */
class ExtendedTimestampSerializer extends ValueSerializer
{
  private final String prefix;
  private final String suffix;
  private final boolean wrap;

  public ExtendedTimestampSerializer()
    {
      // No wrapping, so the empty prefix and suffix are never used.
      this("", "", false);
    }

  public ExtendedTimestampSerializer(String header, String footer, boolean wrap)
    {
      this.prefix = header;
      this.suffix = footer;
      this.wrap = wrap;
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      String text = (obj instanceof BSONTimestamp)
          ? "Timestamp(" + ((BSONTimestamp) obj).getTime() + ", " + ((BSONTimestamp) obj).getInc() + ")"
          : "Timestamp(" + ((BsonTimestamp) obj).getTime() + ", " + ((BsonTimestamp) obj).getInc() + ")";
      // Prefix and suffix are added only when wrap is true; e.g. wrap with "(" and ")" gives
      // "(Timestamp(5, 1))".
      append(buf, wrap ? prefix + text + suffix : text);
    }
}
