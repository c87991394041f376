package t3.utils.bson.json;

import java.util.ArrayList;

import t3.utils.EncodedResult;
import t3.utils.Encoder;
import t3.utils.WriterMode;

public class JsonEncoder implements Encoder
{
	@Override
	public EncodedResult encode(Object obj)
	{
		// Uses the default writer mode, so output matches calling encodeWith with WriterMode.NONE.
		return encodeWith(obj, WriterMode.NONE);
	}

	@Override
	public EncodedResult encodeWith(Object obj, WriterMode mode)
	{
		StringBuilder sb = new StringBuilder();
		// Always builds a fresh shell-style context, so no state carries over between calls.
		SerializerContext ctx = SerializerRegistry.newShell();
		ctx.writeTo(obj, sb, mode);
		
		// Items, head and tail are read only after writeTo has run, because the context state is
		// filled during writing.
		ArrayList items = ctx.getState().getItems();
		
		EncodedResult result = new EncodedResult();
		result.text = sb.toString();
		result.items = items;
		result.head = ctx.getState().getHead();
		result.tail = ctx.getState().getTail();
		
		return result;
	}

}
