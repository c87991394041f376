/*
 * Encodes one value with the quoted-JSON serializer set from SerializerRegistry.newQuotedJson. It
 * then copies the text, the recorded steps and the start and end offsets from that serializer's
 * WriterState into an EncodedResult. The one-argument form uses WriterMode.NONE.
 */
package t3.utils.bson.json;

import java.util.ArrayList;

import t3.utils.WriterMode;

public class CanonicalJsonConverter implements t3.utils.Encoder
{
  @Override
  public t3.utils.EncodedResult encode(Object obj)
    {
      return encode(obj, WriterMode.NONE);
    }

  @Override
  public t3.utils.EncodedResult encode(Object obj, WriterMode mode)
    {
      StringBuilder buf = new StringBuilder();
      SerializerContext serializer = SerializerRegistry.newQuotedJson();
      serializer.write(obj, buf, mode);
      ArrayList steps = serializer.getState().getSteps();
      t3.utils.EncodedResult rslt = new t3.utils.EncodedResult();
      rslt.text = buf.toString();
      rslt.steps = steps;
      rslt.startOffset = serializer.getState().getStartOffset();
      rslt.endOffset = serializer.getState().getEndOffset();
      return rslt;
    }
}
