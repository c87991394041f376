/*
 * Reads and writes the Mongo backend choice in AppProperties, keeping the chosen source under the
 * "mongo" key and each source's serialized value under its own key. resolveBackend picks the
 * source, storing BUNDLED when none resolves, then lookup parses that source's stored value or
 * falls back to a default.
 */
package t3.utils.support;

import t3.utils.mongo.MongoFactory;
import t3.utils.mongo.MongoSource;
import t3.utils.mongo.MongoValue;

public class MongoSettings {

  private final AppProperties settings;

  public MongoSettings(AppProperties settings) {
    this.settings = settings;
  }

  public MongoValue resolveBackend() {
    // Fall back to the bundled source if none is set
    MongoSource ms = MongoSource.fromPropertiesKey((String) settings.getSourceProperties().get("mongo"));
    if(ms == null) {
      ms = MongoSource.BUNDLED;
      settings.getSourceProperties().put("mongo", ms.getPropertiesKey());
    }

    return lookup(ms);
  }

  MongoValue lookup(MongoSource source){
    MongoValue mv = MongoFactory.fromString(
        (String) settings.getValueProperties().get(MongoValue.keyFor(source)), false);
    if (mv == null) {
      mv = MongoFactory.createDefault();
    }
    return mv;
  }

  public void save(MongoValue mv, boolean move) {
    settings.getValueProperties().put(mv.getKey(), mv.serialize());
    // With move false only the value is stored and the active source stays unchanged.
    if (move) {
      settings.getSourceProperties().put("mongo", mv.getSource().getPropertiesKey());
    }
  }
}
