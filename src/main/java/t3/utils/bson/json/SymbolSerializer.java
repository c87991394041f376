/*
 * Writes the value's toString text as a JSON string, escaped by TextEscapers.JSON and wrapped in
 * double quotes.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.text.TextEscapers;

class SymbolSerializer extends ValueSerializer
{
	@Override
	public void write(Object obj, StringBuilder sb, WriterMode mode) 
	{
		append(sb, "\"");
		append(sb, TextEscapers.JSON.escape(obj.toString()));
		append(sb, "\"");
	}
}
