/*
 * Turns the "name|source|value" text written by ConfigValue.serialize back into a ConfigValue, and
 * builds empty bundled values.
 */
package t3.utils.config;

public class ConfigFactory {

  /**
   * Reads the stored form of a ConfigValue.
   *
   * @param strict whether unreadable text throws IllegalArgumentException instead of giving null
   * @return the value, or null for null or (unless strict) unreadable text
   */
  public static ConfigValue fromString(String text, boolean strict) {
    // Splitting into at most three parts keeps further "|" in the value: "font|custom|a|b" gives
    // value "a|b", while "font|other|x" or "font|custom" has no known source and is rejected.
    String[] parts = text == null ? new String[0] : text.split("\\|", 3);
    ConfigSource source = parts.length == 3 ? ConfigSource.fromPropertiesKey(parts[1]) : null;
    if (source == null || parts[0].isEmpty()) {
      if (strict) {
        throw new IllegalArgumentException("Not a setting value: " + text);
      }
      return null;
    }
    return new ConfigValue(parts[0], source, parts[2]);
  }

  /**
   * @return the bundled value with no text of its own
   */
  public static ConfigValue createDefault(String setting) {
    return new ConfigValue(setting, ConfigSource.BUNDLED, "");
  }
}
