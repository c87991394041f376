/*
 * Writes an ArrayNode as a one-line bracketed list: first its key as the mode asks, then each
 * child through the context, separated by commas. The key step repeats RefSerializerBase.writeKey
 * inline, so the two must stay in step.
 */
package t3.utils.bson.json;

import java.util.List;

import t3.utils.WriterMode;
import t3.utils.document.ArrayNode;
import t3.utils.document.FieldNode;

class LegacyArrayNodeSerializer extends RefSerializerBase
{
  LegacyArrayNodeSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      ArrayNode arrNode = (ArrayNode) obj;

      // Full-path mode writes the path as the key, then passes NONE so the mode applies only at
      // this level.
      if (WriterMode.FIELD_WITH_FULL_PATHNAME == mode)
      {
        delegate.write(arrNode.getFullPathName(), buf, WriterMode.NONE);
        append(buf, " : ");
        mode = WriterMode.NONE;
      }
      else if (WriterMode.FIELD_VALUE_ONLY == mode)
      {
        mode = WriterMode.NONE;
      }
      else if (!arrNode.isUnnamed())
      {
        // A named node in any other mode has its name written with the caller's mode, and that
        // mode is kept for the children.
        delegate.write(arrNode.getName(), buf, mode);
        append(buf, " : ");
      }

      // Single-line form. An empty array prints "[  ]" with two spaces.
      append(buf, "[ ");
      int itemNum = 0;
      // The cast assumes every child is a FieldNode; each gets the mode left after the key step,
      // so CUT_OFF_BINARY_BLOBS reaches nested blobs.
      for (FieldNode subVal : (List<FieldNode>) arrNode.getChildren())
        {
          if (itemNum > 0)
          {
            append(buf, ", ");
          }
          delegate.write(subVal, buf, mode);
          itemNum++;
        }
      append(buf, " ]");
    }
}
