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
		// Uses the default writer mode, so output matches calling encode with WriterMode.NONE.
		return encode(obj, WriterMode.NONE);
	}

	@Override
	public EncodedResult encode(Object obj, WriterMode mode)
	{
		StringBuilder sb = new StringBuilder();
		// Always builds a fresh shell-style context, so no state carries over between calls.
		SerializerContext ctx = SerializerRegistry.newShell();
		ctx.write(obj, sb, mode);
		
		// Steps and offsets are read only after write has run, because the context state is
		// filled during writing.
		ArrayList steps = ctx.getState().getSteps();
		
		EncodedResult result = new EncodedResult();
		result.text = sb.toString();
		result.steps = steps;
		result.startOffset = ctx.getState().getStartOffset();
		result.endOffset = ctx.getState().getEndOffset();
		
		return result;
	}

}
