/*
 * Exercises settings storage and small helpers. The first test points the data directory at a
 * JUnit temp folder through a system property and resolves and stores editor and MongoDB settings
 * on one AppProperties. It then saves that instance and reads everything back through a fresh one,
 * restoring the property afterwards. The other tests cover the stored string form of ConfigValue,
 * and CacheBase, EntryOrder, SetDifference and VersionChecker.
 */
package t3.utils.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.cache.CacheBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;
import t3.utils.config.ConfigFactory;
import t3.utils.config.ConfigSource;
import t3.utils.config.ConfigValue;
import t3.utils.mongo.MongoSource;
import t3.utils.mongo.MongoValue;
import t3.utils.support2.VersionChecker;

class SettingsAndUtilitiesTest
{
  /**
   * JUnit creates it for each test; settings.properties is expected to land inside it.
   */
  @TempDir
  Path dir;

  @Test
  void settingsResolveFallBackAndSurviveASaveInTheDataDirectory() throws Exception
    {
      // Set before any AppProperties is made; the previous value is put back in finally.
      String previous = System.setProperty(AppPaths.DATA_DIRECTORY_PROPERTY, dir.toString());
      try
        {
          AppProperties properties = new AppProperties();
          SettingsResolver resolver = new SettingsResolver(properties);
          // No source yet: BUNDLED is used and recorded; no value yet: the default.
          ConfigValue resolved = resolver.resolve("editor");
          assertEquals(ConfigFactory.createDefault("editor").serialize(), resolved.serialize());
          // Resolving with no source also writes "bundled" as the editor's source.
          assertEquals("bundled", properties.getSourceProperties().get("editor"));

          ConfigValue custom = new ConfigValue("editor", ConfigSource.CUSTOM, "/usr/bin/vi|x");
          // Storing the CUSTOM value, even again with a null source, does not switch the active
          // source: lookup under CUSTOM finds it, but resolve still gives the bundled default,
          // whose value is empty.
          resolver.store("editor", ConfigSource.CUSTOM, custom);
          resolver.store("editor", null, custom);
          assertEquals("/usr/bin/vi|x", resolver.lookup("editor", ConfigSource.CUSTOM).getValue());
          assertEquals("", resolver.resolve("editor").getValue());
          // save's flag decides whether the saved source becomes active: false keeps BUNDLED, true
          // makes resolve return the custom value.
          resolver.save(custom, false);
          assertSame(ConfigSource.BUNDLED, resolver.resolve("editor").getSource());
          resolver.save(custom, true);
          assertEquals("/usr/bin/vi|x", resolver.resolve("editor").getValue());
          // A stored value that cannot be read gives an empty value rather than an exception.
          properties.getValueProperties().put(ConfigValue.keyFor("broken", ConfigSource.BUNDLED), "unreadable");
          assertEquals("", resolver.lookup("broken", ConfigSource.BUNDLED).getValue());

          MongoSettings mongo = new MongoSettings(properties);
          // The MongoDB backend follows the same rule: bundled is recorded first, false leaves the
          // path empty, and true makes /opt/mongo active.
          assertSame(MongoSource.BUNDLED, mongo.resolveBackend().getSource());
          assertEquals("bundled", properties.getSourceProperties().get("mongo"));
          mongo.save(new MongoValue(MongoSource.CUSTOM, "/opt/mongo"), false);
          assertEquals("", mongo.resolveBackend().getPath());
          mongo.save(new MongoValue(MongoSource.CUSTOM, "/opt/mongo"), true);
          assertEquals("/opt/mongo", mongo.resolveBackend().getPath());
    
          properties.getValueProperties().put("timeZone", "Asia/Tokyo");
          properties.getHashtagDefinitions().put("me", "{ a: 1 }");
          // save writes settings.properties into the data directory; a fresh AppProperties after
          // load() sees the sources, values, zone and hashtag definitions.
          properties.save();
          assertTrue(Files.exists(dir.resolve("settings.properties")));
          AppProperties loaded = new AppProperties();
          loaded.load();
          assertEquals("/opt/mongo", new MongoSettings(loaded).resolveBackend().getPath());
          assertEquals("/usr/bin/vi|x", new SettingsResolver(loaded).resolve("editor").getValue());
          assertEquals(ZoneId.of("Asia/Tokyo"), loaded.getZoneId());
          assertEquals("{ a: 1 }", loaded.getHashtagDefinitions().get("me"));
        }
      finally
        {
          System.setProperty(AppPaths.DATA_DIRECTORY_PROPERTY, previous);
        }
    }

  @Test
  void storedFormsReadBackOrAreRefused()
    {
      ConfigValue value = new ConfigValue("s", ConfigSource.CUSTOM, "a|b");
      // A value containing "|" survives the round trip through serialize and fromString.
      ConfigValue read = ConfigFactory.fromString(value.serialize(), true);
      assertEquals(value.getKey(), read.getKey());
      assertEquals("a|b", read.getValue());
      // With false, an unreadable string and null both give null; with true, a bare key throws
      // IllegalArgumentException.
      assertNull(ConfigFactory.fromString("s|elsewhere|v", false));
      assertNull(ConfigFactory.fromString(null, false));
      assertThrows(IllegalArgumentException.class, () -> ConfigFactory.fromString("s", true));
    }

  @Test
  void utilities()
    {
      // Absent keys read as the empty string, not null.
      CacheBase cache = CacheBase.of(CacheBuilder.newBuilder().build());
      cache.put("a", "1");
      cache.put("b", "2");
      assertEquals("1", cache.get("a"));
      assertEquals("", cache.get("missing"));
      // toMap is a snapshot: the later remove and clear leave copy unchanged.
      Map copy = cache.toMap();
      cache.remove("a");
      assertEquals("", cache.get("a"));
      assertEquals(Map.of("a", "1", "b", "2"), copy);
      cache.clear();
      assertTrue(cache.toMap().isEmpty());
      RuntimeException thrown = new IllegalStateException("x");
      // executeLocked lets the task's own exception through, the same instance, not wrapped.
      assertSame(thrown, assertThrows(IllegalStateException.class, () -> cache.executeLocked(() -> { throw thrown; })));

      // fromString matches the description and gives LAST_ENTRIES for null; decode inverts encode,
      // and 1 decodes to LAST_ENTRIES.
      assertSame(EntryOrder.FIRST_ENTRIES, EntryOrder.fromString("First documents of the set"));
      assertSame(EntryOrder.LAST_ENTRIES, EntryOrder.fromString(null));
      assertSame(EntryOrder.FIRST_ENTRIES, EntryOrder.decode(EntryOrder.FIRST_ENTRIES.encode()));
      assertSame(EntryOrder.LAST_ENTRIES, EntryOrder.decode(1));

      Set<String> set = new HashSet<>(Set.of("a", "b", "c"));
      // The result is a live view of the set minus the map's keys: "z" has no effect, and "d"
      // added later shows up in it.
      Set difference = SetDifference.excludeKeys(set, Map.of("b", 1, "z", 2));
      assertEquals(Set.of("a", "c"), difference);
      set.add("d");
      assertTrue(difference.contains("d"));

      // A valid version has three parts; null is reported invalid rather than throwing.
      assertTrue(VersionChecker.isValidVersion("4.4.1"));
      assertFalse(VersionChecker.isValidVersion("4.4"));
      assertFalse(VersionChecker.isValidVersion(null));
      // Compares major and minor: 5.0.2 reaches 4.4 and 4.2.9 does not; null gives false, but a
      // non-numeric part throws NumberFormatException.
      assertTrue(VersionChecker.isVersionAtLeast("5.0.2", 4, 4));
      assertFalse(VersionChecker.isVersionAtLeast("4.2.9", 4, 4));
      assertFalse(VersionChecker.isVersionAtLeast(null, 1, 0));
      assertThrows(NumberFormatException.class, () -> VersionChecker.isVersionAtLeast("x.1", 1, 0));
    }
}
