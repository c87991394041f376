package t3.utils.support;

import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's settings.
 */
public class AppProperties
{
  /**
   * How legacy (subtype 3) UUIDs are shown, by the shell function that writes them.
   */
  public enum UuidRepresentation
  {
    LEGACY("LUUID"),
    JAVA("JUUID"),
    CSHARP("CSUUID"),
    PYTHON("PYUUID");

    private final String shortType;

    UuidRepresentation(String shortType)
      {
        this.shortType = shortType;
      }

    public String toShortTypeString()
      {
        return shortType;
      }
  }

  private static AppProperties instance;

  private ZoneId zoneId = ZoneId.systemDefault();
  private UuidRepresentation uuidRepresentation = UuidRepresentation.JAVA;
  /**
   * Hashtag name (without '#') to the JSON document text it stands for.
   */
  private final Map<String, String> hashtagDefinitions = new LinkedHashMap<>();

  public static synchronized AppProperties getInstance()
    {
      if (instance == null)
        {
          instance = new AppProperties();
        }
      return instance;
    }

  public ZoneId getZoneId()
    {
      return zoneId;
    }

  public UuidRepresentation getUuidRepresentation()
    {
      return uuidRepresentation;
    }

  public Map<String, String> getHashtagDefinitions()
    {
      return hashtagDefinitions;
    }
}
