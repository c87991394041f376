/*
 * Contract for serializers: write appends a value's text to a buffer, and toText returns that text
 * on its own. The WriterState can be read or replaced, so that several serializers can share one.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;
import t3.utils.bson.json.writer.WriterState;

public interface SerializerContext
{
  void write(Object obj, StringBuilder buf, WriterMode mode);

  String toText(Object obj);

  void setState(WriterState state);

  WriterState getState();

}
