/*
 * Records the start and exclusive end offsets of one written value.
 */
package t3.utils;

/**
 * The span of one written value: from its start offset to the offset after it.
 */
public class StepRecord
{
  public final int start;
  public final int end;

  public StepRecord(int start, int end)
    {
      this.start = start;
      this.end = end;
    }
}
