/*
 * Writes fixed text whatever the value: undefined by default, or the text given to the other
 * constructor.
 */
package t3.utils.bson.json;

import t3.utils.WriterMode;

class UndefinedSerializer extends ValueSerializer
{
  private String text;

  public UndefinedSerializer(String text)
    {
      this.text = text;
    }

  public UndefinedSerializer()
    {
      this.text = "undefined";
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      append(buf, text);
    }
}
