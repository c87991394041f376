/*
 * Builds the two layouts: two-space indent for standard, tab for legacy, both LF.
 */
package t3.utils.bson.json.config;

public class SerializerPresets
{
  public static Layout standard()
    {
      return new Layout("  ", "\n");
    }

  public static Layout legacy()
    {
      return new Layout("\t", "\n");
    }
}
