/*
 * Tracks, for one run of serializers over a buffer, the layout, indent depth and where text was
 * appended; text must go through append here for the offsets to stay right.
 */
package t3.utils.bson.json.writer;

import java.util.ArrayList;

import t3.utils.bson.json.config.Layout;

/**
 * What serializers writing one text share: the layout, the indent level, the offsets and the
 * recorded value spans. Offsets are buffer positions.
 */
public class WriterState
{
  private Layout layout;
  private int indent;
  private int lineStart;
  private int offset;
  private int valueStart;
  /**
   * Stays -1 until the first append; getStartOffset reports 0 until then.
   */
  private int startOffset = -1;
  private final ArrayList steps = new ArrayList();

  public WriterState(Layout layout)
    {
      this.layout = layout;
    }

  public void setLayout(Layout layout)
    {
      this.layout = layout;
    }

  public void increaseIndent()
    {
      indent++;
    }

  public void decreaseIndent()
    {
      indent--;
    }

  public void resetIndent()
    {
      indent = 0;
    }

  public String getIndent()
    {
      // With the standard two-space unit, level 2 gives four spaces; a level below zero makes
      // String.repeat throw, so every decreaseIndent needs an earlier increaseIndent.
      return layout.getIndentUnit().repeat(indent);
    }

  public String getNewline()
    {
      return layout.getLineBreak();
    }

  public void setLineStart(int lineStart)
    {
      this.lineStart = lineStart;
    }

  public int getOffset()
    {
      return offset;
    }

  public int getValueStart()
    {
      return valueStart;
    }

  public void setValueStart(int valueStart)
    {
      this.valueStart = valueStart;
    }

  /**
   * Appends and moves the offsets: the start offset is where the first text went, the end offset
   * is after the last.
   */
  public void append(StringBuilder buf, String str)
    {
      if (startOffset < 0)
        {
          // If the buffer already held "ab", a first append of "cd" sets the start offset to 2 and
          // the end offset to 4.
          startOffset = buf.length();
        }
      buf.append(str);
      offset = buf.length();
    }

  public ArrayList getSteps()
    {
      return steps;
    }

  public int getStartOffset()
    {
      return Math.max(startOffset, 0);
    }

  public int getEndOffset()
    {
      return offset;
    }
}
