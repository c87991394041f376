/*
 * Base for the serializers: it holds a WriterState and routes indenting, newlines and all appended
 * text through it. beginValue and endValue bracket a value so that its start and end offsets are
 * stored as a StepRecord in the state's step list. They must be called in that order.
 */
package t3.utils.bson.json;

import t3.utils.StepRecord;
import t3.utils.WriterMode;
import t3.utils.bson.json.writer.WriterState;
import t3.utils.bson.json.writer.WriterStates;

public abstract class ValueSerializer implements SerializerContext
{
  private WriterState state;

  public ValueSerializer()
    {
      // Each instance starts with its own state. SerializerMap.put replaces it with the map's
      // shared state.
      state = WriterStates.createDefault();
    }

  @Override
  public String toText(Object obj)
    {
      // Writes into a fresh buffer with WriterMode.NONE but still through this serializer's state,
      // so any state changes made while writing remain.
      StringBuilder buf = new StringBuilder();
      write(obj, buf, WriterMode.NONE);
      return buf.toString();
    }

  @Override
  public void setState(final WriterState state)
    {
      this.state = state;
    }

  @Override
  public WriterState getState()
    {
      return state;
    }

  protected void indentIn()
    {
      state.increaseIndent();
    }

  protected void indentOut()
    {
      state.decreaseIndent();
    }

  protected void indentReset()
    {
      state.resetIndent();
    }

  protected void newline(StringBuilder buf)
    {
      append(buf, state.getNewline());
      // Marks where the next line begins, taken as the buffer length after the newline.
      state.setLineStart(buf.length());
    }

  protected void beginValue()
    {
      // The start is the state's offset, not the buffer length.
      state.setValueStart(state.getOffset());
    }

  // records the span written since beginValue()
  protected void endValue()
    {
      int offset = state.getOffset();
      state.getSteps().add(new StepRecord(state.getValueStart(), offset));
    }

  protected void appendIndent(StringBuilder buf)
    {
      append(buf, state.getIndent());
    }

  public void append(StringBuilder buf, String str)
    {
      // The shown serializers write only through this method, so the state sees every piece of
      // text.
      state.append(buf, str);
    }


}
