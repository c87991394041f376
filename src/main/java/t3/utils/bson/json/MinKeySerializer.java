/*
 * Writes the literal MinKey whatever the value.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class MinKeySerializer extends ValueSerializer
{
	@Override
	public void write(Object obj, StringBuilder sb, WriterMode mode) 
	{
		append(sb,"MinKey");
	}
}
