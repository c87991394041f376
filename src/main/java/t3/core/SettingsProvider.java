/*
 * Maps a setting name to the ConfigValue it has in whichever source is currently active.
 */
package t3.core;

import t3.utils.config.ConfigValue;

/**
 * Gives the value a setting has in its active source.
 */
public interface SettingsProvider {

  ConfigValue resolve(String setting);
}
