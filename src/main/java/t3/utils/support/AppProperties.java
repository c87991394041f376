/*
 * Loads and saves three Properties sets, each paired with its own file in the data directory,
 * through one lazily made instance, and derives typed settings from them: time zone, UUID display
 * style and field-type colours. Callers get the live Properties objects themselves, so their edits
 * reach disk on the next save().
 */
package t3.utils.support;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Properties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.config.ConfigSource;
import t3.utils.document.FieldType;
import t3.utils.gui.Colors;

/**
 * The program's settings, kept in the data directory: which source each setting uses
 * (sources.properties), the settings' values (settings.properties) and the hashtag definitions
 * (hashtags.properties).
 */
public class AppProperties
{
  /**
   * How legacy (subtype 3) UUIDs are shown, by the shell function that writes them.
   */
  public enum UuidRepresentation
  {
    /**
     * Each constant carries its shell type name, e.g. JAVA gives "JUUID"; the "uuidRepresentation"
     * setting stores the constant's name.
     */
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

  /**
   * The text colour of each field type: the "fieldTypeColor.TYPE" setting ("r,g,b"), else the
   * default of its kind.
   */
  public class FieldTypeColors
  {
    /**
     * Looked up on every call, so a changed setting takes effect without a new FieldTypeColors; as
     * an inner class it reads the enclosing instance's valueProperties.
     */
    public Color colorFor(FieldType type)
      {
        String rgb = valueProperties.getProperty("fieldTypeColor." + type.name());
        if (rgb != null)
          {
            return Colors.fromText(rgb);
          }
        // With no setting, the number kinds share one blue, DATE and TIMESTAMP share one brown,
        // NULL and UNDEFINED share grey, and any kind not listed falls to black.
        switch (type)
          {
          case STRING: return Colors.getColor(new RGB(0, 128, 0));
          case NUMBER: case NUMBER_INT: case NUMBER_LONG: case NUMBER_DECIMAL: return Colors.getColor(new RGB(0, 0, 200));
          case BOOLEAN: return Colors.getColor(new RGB(128, 0, 128));
          case DATE: case TIMESTAMP: return Colors.getColor(new RGB(150, 75, 0));
          case NULL: case UNDEFINED: return Colors.getColor(new RGB(150, 150, 150));
          default: return Colors.getColor(new RGB(0, 0, 0));
          }
      }
  }

  private static AppProperties instance;

  private final Properties sourceProperties = new Properties();
  private final Properties valueProperties = new Properties();
  /**
   * Hashtag name (without '#') to the JSON document text it stands for.
   */
  private final Properties hashtagDefinitions = new Properties();

  /**
   * @return the settings, loaded from the data directory on first use
   */
  public static synchronized AppProperties getInstance()
    {
      // The method is synchronized, so two threads cannot both make and load an instance; load()
      // runs only on this first call.
      if (instance == null)
        {
          instance = new AppProperties();
          instance.load();
        }
      return instance;
    }

  /**
   * The order must match files(), because load and save pair part i with file i.
   */
  private Properties[] parts()
    {
      return new Properties[] { sourceProperties, valueProperties, hashtagDefinitions };
    }

  private static Path[] files()
    {
      Path dir = AppPaths.getDataDirectory();
      return new Path[] { dir.resolve("sources.properties"), dir.resolve("settings.properties"), dir.resolve("hashtags.properties") };
    }

  /**
   * Reads what the data directory holds; a missing or unreadable file leaves its part as it was.
   */
  public void load()
    {
      Path[] files = files();
      Properties[] parts = parts();
      for (int i = 0; i < files.length; i++)
        {
          // A missing file is skipped, which leaves its part empty on first run or unchanged on a
          // reload.
          if (Files.exists(files[i]))
            {
              try (Reader in = Files.newBufferedReader(files[i]))
                {
                  // Properties.load adds and overrides keys but never removes the ones already
                  // held, so a reload keeps keys that were deleted from the file.
                  parts[i].load(in);
                }
              catch (IOException | IllegalArgumentException e)
                {
                  // IllegalArgumentException covers a malformed unicode escape in the file. The
                  // failure is only logged, and the next file still loads.
                  Logger.warn(e, "Settings file can't be read: " + files[i]);
                }
            }
        }
    }

  public void save() throws IOException
    {
      Files.createDirectories(AppPaths.getDataDirectory());
      Path[] files = files();
      Properties[] parts = parts();
      for (int i = 0; i < files.length; i++)
        {
          // Every part is written, even when empty. An IOException ends the loop, so the files
          // after it keep their old content.
          try (Writer out = Files.newBufferedWriter(files[i]))
            {
              parts[i].store(out, null);
            }
        }
    }

  public Properties getSourceProperties()
    {
      return sourceProperties;
    }

  public Properties getValueProperties()
    {
      return valueProperties;
    }

  public void setSource(String setting, ConfigSource source)
    {
      sourceProperties.put(setting, source.getPropertiesKey());
    }

  /**
   * @return the zone dates are shown in: the "timeZone" setting, else the system's
   */
  public String getTimeZone()
    {
      // Returns the stored text without checking it; getZoneId is where a bad zone id fails, with
      // ZoneId.of's DateTimeException.
      return valueProperties.getProperty("timeZone", ZoneId.systemDefault().getId());
    }

  public ZoneId getZoneId()
    {
      return ZoneId.of(getTimeZone());
    }

  /**
   * @return the "uuidRepresentation" setting, JAVA when not set
   */
  public UuidRepresentation getUuidRepresentation()
    {
      // valueOf is case-sensitive and throws IllegalArgumentException for a stored name that
      // matches no constant, e.g. "java".
      return UuidRepresentation.valueOf(valueProperties.getProperty("uuidRepresentation", UuidRepresentation.JAVA.name()));
    }

  public FieldTypeColors getFieldTypeColors()
    {
      return new FieldTypeColors();
    }

  public Properties getHashtagDefinitions()
    {
      return hashtagDefinitions;
    }
}
