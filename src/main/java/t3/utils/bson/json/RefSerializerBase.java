/*
 * Base for serializers of containers and keyed nodes: they keep the SerializerContext and hand
 * every nested key and value back to it, so choosing a serializer by type stays in one place,
 * while the key and bracket layout steps are shared here.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.document.FieldNode;

/**
 * A serializer that writes nested values back through the context it was built with.
 */
abstract class RefSerializerBase extends ValueSerializer
{
  protected SerializerContext delegate;

  protected RefSerializerBase(SerializerContext reference)
    {
      this.delegate = reference;
    }

  /**
   * Writes a field's key as the mode says and returns the mode its value is written with: full
   * path and value-only apply at this level only.
   */
  protected WriterMode writeKey(FieldNode node, StringBuilder buf, WriterMode mode)
    {
      if (WriterMode.FIELD_WITH_FULL_PATHNAME == mode)
        {
          // The path is written with NONE so the key itself never takes a mode meant for the
          // value.
          delegate.write(node.getFullPathName(), buf, WriterMode.NONE);
          append(buf, " : ");
          return WriterMode.NONE;
        }
      if (WriterMode.FIELD_VALUE_ONLY == mode)
        {
          return WriterMode.NONE;
        }
      if (!node.isUnnamed())
        {
          // The name is written with the caller's mode, and that mode is returned for the value;
          // an unnamed node writes no key at all.
          delegate.write(node.getName(), buf, mode);
          append(buf, " : ");
        }
      return mode;
    }

  /**
   * Writes items between the brackets: on one line with spaces, or one item per indented line.
   */
  protected void writeItems(Iterable items, String open, String close, boolean oneLine, StringBuilder buf, WriterMode mode)
    {
      // Multi-line output opens with the bare bracket, a line break and one more indent level, and
      // each later item is preceded by a comma ending the previous line.
      append(buf, oneLine ? open + " " : open);
      if (!oneLine)
        {
          newline(buf);
          indentIn();
        }
      int itemNum = 0;
      for (Object item : items)
        {
          if (itemNum > 0)
            {
              append(buf, ",");
              if (oneLine)
                {
                  append(buf, " ");
                }
              else
                {
                  newline(buf);
                }
            }
          if (!oneLine)
            {
              appendIndent(buf);
            }
          delegate.write(item, buf, mode);
          itemNum++;
        }
      // The indent is lowered before the closing bracket's indent is written, so it sits at the
      // caller's level; an empty multi-line list still writes two line breaks.
      if (!oneLine)
        {
          newline(buf);
          indentOut();
          appendIndent(buf);
        }
      append(buf, oneLine ? " " + close : close);
    }
}
