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
		new FlagMapper(this, 128, 'c'),
		new FlagMapper(this, 1, 'd'),
		new FlagMapper(this, 2, 'i'),
		new FlagMapper(this, 8, 'm'),
		new FlagMapper(this, 32, 's'),
		new FlagMapper(this, 16, 't'),
		new FlagMapper(this, 64, 'u'),
		new FlagMapper(this, 4, 'x')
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
			// Sorting the option letters gives the same flag string for any order of flag bits.
			char[] f = FlagUtils.flagsToString(p.flags()).toCharArray();
			Arrays.sort(f);
			flags = new String(f);
		}
		else if (obj instanceof BsonRegularExpression)
		{
			BsonRegularExpression br = (BsonRegularExpression)obj;
			pattern = br.getPattern();
			// Options are written as stored, without sorting.
			flags = br.getOptions();
		}
		else
		{
			// Unsupported types log a warning and write nothing, which can leave the caller's
			// output without a value at this position.
			Logger.warn("Invalid Regex serialization: " + obj);
			return;
		}
		// Output has the form /pattern/flags, with the pattern escaped and the flags unescaped.
		append(sb, "/");
		append(sb, JsonText.escape(pattern));
		append(sb, "/");
		append(sb, flags);
	}
}
