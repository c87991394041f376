/*
 * Gives a fresh WriterState on the standard two-space layout per call.
 */
package t3.utils.bson.json.writer;

import t3.utils.bson.json.config.SerializerPresets;

public class WriterStates
{
  public static WriterState createDefault()
    {
      return new WriterState(SerializerPresets.standard());
    }
}
