/*
 * Writes a regular expression, given as a java.util.regex.Pattern or a BsonRegularExpression, as a
 * $regex and $options object; any other type fails the cast to BsonRegularExpression.
 */
package t3.utils.bson.json;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

import t3.utils.FlagUtils;
import t3.utils.WriterMode;
import t3.utils.text.TextEscapers;

class LegacyRegexSerializer extends ValueSerializer
{
  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Extended-JSON form, e.g. { "$regex" : "^a", "$options" : "i" }.
      String pattern;
      String options;
      if (obj instanceof Pattern)
        {
          pattern = ((Pattern) obj).pattern();
          // Java flag bits are turned into option text by FlagUtils.flagsToString; a
          // BsonRegularExpression's options are used as stored.
          options = FlagUtils.flagsToString(((Pattern) obj).flags());
        }
      else
        {
          pattern = ((BsonRegularExpression) obj).getPattern();
          options = ((BsonRegularExpression) obj).getOptions();
        }
      append(buf, "{ \"$regex\" : \"" + TextEscapers.JSON.escape(pattern) + "\", \"$options\" : \"" + options + "\" }");
    }
}
