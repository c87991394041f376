/*
 * Writes either timestamp class, the legacy BSONTimestamp or BsonTimestamp, as a $timestamp object
 * whose seconds and increment stay unquoted numbers; any other type fails the cast to
 * BsonTimestamp.
 */
package t3.utils.bson.json;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;

import t3.utils.WriterMode;

class LegacyTimestampSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Extended-JSON form, e.g. { "$timestamp" : { "t" : 5, "i" : 1 } }.
      int time = (obj instanceof BSONTimestamp) ? ((BSONTimestamp) obj).getTime() : ((BsonTimestamp) obj).getTime();
      int inc = (obj instanceof BSONTimestamp) ? ((BSONTimestamp) obj).getInc() : ((BsonTimestamp) obj).getInc();
      append(buf, "{ \"$timestamp\" : { \"t\" : " + time + ", \"i\" : " + inc + " } }");
    }
}
