/*
 * Writes a Pattern or a BsonRegularExpression as /pattern/flags. It takes the pattern text and
 * option letters from whichever type is given and escapes the pattern with JsonText before placing
 * it between slashes. Any other type is logged and writes nothing.
 */
package t3.utils.bson.json;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FlagUtils;
import t3.utils.JsonText;
import t3.utils.WriterMode;

class RegexSerializer extends ValueSerializer
{
	// Pattern flag bits and their regex option letters
	protected FlagMapper[] flagMappers =
	{
		new FlagMapper(this, Pattern.CANON_EQ, 'c'),
		new FlagMapper(this, Pattern.UNIX_LINES, 'd'),
		new FlagMapper(this, Pattern.CASE_INSENSITIVE, 'i'),
		new FlagMapper(this, Pattern.MULTILINE, 'm'),
		new FlagMapper(this, Pattern.DOTALL, 's'),
		new FlagMapper(this, Pattern.LITERAL, 't'),
		new FlagMapper(this, Pattern.UNICODE_CASE, 'u'),
		new FlagMapper(this, Pattern.COMMENTS, 'x')
	};
	
	@Override
	public void write(Object obj, StringBuilder sb, WriterMode mode) 
	{
		String pattern;
		String flags;
		if (obj instanceof Pattern)
		{
			Pattern p = (Pattern)obj;
			pattern = p.pattern();
			// The letters from FlagUtils.flagsToString are sorted by character, so they print in
			// ascending order whatever order that method returns them in.
			char[] f = FlagUtils.flagsToString(p.flags()).toCharArray();
			Arrays.sort(f);
			flags = new String(f);
		}
		else if (obj instanceof BsonRegularExpression)
		{
			BsonRegularExpression br = (BsonRegularExpression)obj;
			pattern = br.getPattern();
			// BSON options are written exactly as stored, without sorting.
			flags = br.getOptions();
		}
		else
		{
			Logger.warn("Invalid Regex serialization: " + obj);
			return;
		}
		append(sb, "/");
		append(sb, JsonText.escape(pattern));
		append(sb, "/");
		append(sb, flags);
	}
}
