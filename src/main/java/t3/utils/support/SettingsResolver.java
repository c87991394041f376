/*
 * Resolves named settings from AppProperties, where each setting records its chosen source and
 * each setting-and-source pair holds a serialized value. resolve picks the source, storing BUNDLED
 * when none resolves, then lookup parses the value for that pair or builds the setting's default.
 */
package t3.utils.support;

import t3.core.SettingsProvider;
import t3.utils.config.ConfigFactory;
import t3.utils.config.ConfigSource;
import t3.utils.config.ConfigValue;

public class SettingsResolver implements SettingsProvider {

  private final AppProperties settings;
  public SettingsResolver(AppProperties settings) {
    this.settings = settings;
  }

  @Override
  public ConfigValue resolve(String setting) {
    ConfigSource cs = ConfigSource.fromPropertiesKey((String) settings.getSourceProperties().get(setting));
    if(cs == null) {
      cs = ConfigSource.BUNDLED;
      settings.getSourceProperties().put(setting, cs.getPropertiesKey());
    }

    return lookup(setting, cs);
  }

  public ConfigValue lookup(String setting, ConfigSource cs) {
    ConfigValue cv = ConfigFactory.fromString(
        (String) settings.getValueProperties().get(ConfigValue.keyFor(setting, cs)), false);
    if (cv == null) {
      cv = ConfigFactory.createDefault(setting);
    }
    return cv;
  }

  public void store(String setting, ConfigSource cs, ConfigValue cv) {
    // A null source gives no key to write under, so the call does nothing.
    if (cs == null) {
      return;
    }
    settings.getValueProperties().put(ConfigValue.keyFor(setting, cs), cv.serialize());
  }

  public void save(ConfigValue cv, boolean move) {
    settings.getValueProperties().put(cv.getKey(), cv.serialize());
    if (move) {
      // Unlike store, save takes the key from the value itself and can also switch the setting's
      // active source through setSource.
      settings.setSource(cv.getName(), cv.getSource());
    }
  }
}
