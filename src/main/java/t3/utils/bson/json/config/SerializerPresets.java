package t3.utils.bson.json.config;

public class SerializerPresets
{
  public static License standard()
    {
      return new License("  ", "\n");
    }

  public static License legacy()
    {
      return new License("\t", "\n");
    }
}
