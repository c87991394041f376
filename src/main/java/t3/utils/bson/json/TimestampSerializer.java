/*
 * Writes a BSONTimestamp or a BsonTimestamp as Timestamp({ t: time, i: inc }), reading both
 * numbers from whichever type is given. Any other type is logged and writes nothing.
 */
package t3.utils.bson.json;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import t3.utils.WriterMode;

class TimestampSerializer extends ValueSerializer
{
	@Override
	public void write(Object obj, StringBuilder sb, WriterMode mode) 
	{
		int time;
		int inc;
		
		if (obj instanceof BSONTimestamp)
		{
			BSONTimestamp bts = (BSONTimestamp)obj;
			time = bts.getTime();
			inc = bts.getInc();
		}
		else if (obj instanceof BsonTimestamp)
		{
			BsonTimestamp dts = (BsonTimestamp)obj;
			time = dts.getTime();
			inc = dts.getInc();
		}
		else
		{
			Logger.warn("Invalid timestamp serialization: " + obj);
			return;
		}
		
		// For a time of 100 and an increment of 3, the text is Timestamp({ t: 100, i: 3 }).
		append(sb, "Timestamp({ t: ");
		append(sb, Integer.toString(time));
		append(sb, ", i: ");
		append(sb, Integer.toString(inc));
		append(sb, " })");
	}
}
