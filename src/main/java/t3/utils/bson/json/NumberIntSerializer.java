/*
 * Wraps the value's toString text in NumberInt(...), so 42 becomes NumberInt(42).
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class NumberIntSerializer extends ValueSerializer
{
	@Override
	public void write(Object obj, StringBuilder sb, WriterMode mode) 
	{
		append(sb, "NumberInt(");
		append(sb, obj.toString());
		append(sb, ")"); 
	}
}
