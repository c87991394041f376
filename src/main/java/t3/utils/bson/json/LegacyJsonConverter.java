/*
 * Encodes one value with the legacy serializer set from SerializerRegistry.newLegacy. It then
 * copies the text, steps and start and end offsets from that serializer's WriterState into an
 * EncodedResult. The one-argument form uses WriterMode.NONE.
 */
package t3.utils.bson.json;

import java.util.ArrayList;

import t3.utils.WriterMode;

public class LegacyJsonConverter implements t3.utils.Encoder
{
  /**
   * Fixed at construction and passed to the registry on each encode.
   */
  private boolean typedIntegers;

  public LegacyJsonConverter(boolean typedIntegers)
    {
      this.typedIntegers = typedIntegers;
    }

  @Override
  public t3.utils.EncodedResult encode(Object obj)
    {
      return encode(obj, WriterMode.NONE);
    }

  @Override
  public t3.utils.EncodedResult encode(Object obj, WriterMode mode)
    {
      StringBuilder buf = new StringBuilder();
      SerializerContext serializer = SerializerRegistry.newLegacy(typedIntegers);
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
