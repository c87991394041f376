/*
 * An immutable name, source and value; getKey and serialize give its two text forms.
 */
package t3.utils.config;

/**
 * A setting's value in one source. Its stored form is "name|source|value".
 */
public class ConfigValue {
  private final String name;
  private final ConfigSource source;
  private final String value;

  public ConfigValue(String name, ConfigSource source, String value) {
    this.name = name;
    this.source = source;
    this.value = value;
  }

  /**
   * @return the key a setting's value in a source is stored under
   */
  public static String keyFor(String setting, ConfigSource source) {
    // For example "font" with CUSTOM gives "font.custom".
    return setting + "." + source.getPropertiesKey();
  }

  public String getKey() {
    return keyFor(name, source);
  }

  public String getName() {
    return name;
  }

  public ConfigSource getSource() {
    return source;
  }

  public String getValue() {
    return value;
  }

  public String serialize() {
    // ConfigFactory.fromString reads this back; a name holding "|" would shift the fields, so it
    // round-trips only when the name has none.
    return name + "|" + source.getPropertiesKey() + "|" + value;
  }
}
