/*
 * Stores licence keys for one edition in a properties file in the data directory, named after the
 * edition. No state is cached: every call loads the file again, and write and remove rewrite the
 * whole file after changing one entry.
 */
package t3.common.licensing.store;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import t3.utils.AppPaths;
import t3.utils.Edition;

/**
 * Keeps the keys of one edition in a file of the data directory.
 */
public class DefaultLicenseStore implements LicenseStore {

    private final Edition edition;

    public DefaultLicenseStore(Edition edition) {
        this.edition = edition;
    }

    private Path file() {
        return AppPaths.getDataDirectory().resolve("license-" + edition.name().toLowerCase(Locale.ROOT) + ".properties");
    }

    private Properties load() throws IOException {
        Properties keys = new Properties();
        // A missing file gives an empty set of keys, so the first write creates the file.
        if (Files.exists(file())) {
            try (Reader in = Files.newBufferedReader(file())) {
                keys.load(in);
            }
        }
        return keys;
    }

    private void save(Properties keys) throws IOException {
        Files.createDirectories(file().getParent());
        try (Writer out = Files.newBufferedWriter(file())) {
            // Properties.store always writes a date comment line; with a null comment, no other
            // comment line is added.
            keys.store(out, null);
        }
    }

    @Override
    public String read(String storageKey) {
        try {
            return load().getProperty(storageKey);
        } catch (IOException e) {
            // A read failure is reported as an absent key, while write and remove pass their
            // IOException on.
            return null;
        }
    }

    @Override
    public void write(String storageKey, String key) throws IOException {
        Properties keys = load();
        // This is a load, change and save cycle, so the other keys in the file survive.
        keys.setProperty(storageKey, key);
        save(keys);
    }

    @Override
    public void remove(String storageKey) throws IOException {
        Properties keys = load();
        keys.remove(storageKey);
        save(keys);
    }
}
