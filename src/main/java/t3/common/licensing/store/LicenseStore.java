/*
 * Addresses licence keys by a storage key: reads report absence as null, while writes and removals
 * may throw IOException.
 */
package t3.common.licensing.store;

import java.io.IOException;

/**
 * Where licence keys are kept, by storage key.
 */
public interface LicenseStore {

    /**
     * @return the key stored under storageKey, or null
     */
    String read(String storageKey);

    void write(String storageKey, String key) throws IOException;

    void remove(String storageKey) throws IOException;
}
