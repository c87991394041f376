/*
 * Parses the connection's URI with the MongoDB driver's ConnectionString and returns the name of
 * the read preference mode it sets, or empty when the URI sets none.
 */
package t3.utils.connman.options;

import com.mongodb.ConnectionString;

import java.util.Optional;

import t3.utils.connman.ConnectionSettings;

public class ReadPreferences {

  /**
   * @return the read preference the connection's URI asks for, if any
   */
  public static Optional<Object> readPreferenceMode(ConnectionSettings settings) {
    return Optional.ofNullable(new ConnectionString(settings.getUri()).getReadPreference()).map(rp -> rp.getName());
  }
}
