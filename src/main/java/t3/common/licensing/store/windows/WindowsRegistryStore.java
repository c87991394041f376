/*
 * Looks up a named string value under one fixed per-user registry key by running the reg command
 * and scanning its output. When nothing matches, and when the process cannot start (for example,
 * no reg command exists), the result is null.
 */
package t3.common.licensing.store.windows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads licence keys that an installer put in the Windows registry, through "reg query". Only
 * reached on Windows.
 */
public class WindowsRegistryStore {

    private static final String REGISTRY_PATH = "HKCU\\Software\\Nimbus Workbench";

    /**
     * @return the string value named storageKey, or null when there is none
     */
    public String read(String storageKey) {
        try {
            // Error output is merged into standard output, so reg's error text is read as ordinary
            // lines, matches nothing, and the method returns null.
            Process process = new ProcessBuilder("reg", "query", REGISTRY_PATH, "/v", storageKey).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = out.readLine()) != null) {
                    // A matching line has the form "name  REG_SZ  value". The split with limit 2
                    // gives the name and the rest, so a value that itself contains REG_SZ stays
                    // whole. Values of other registry types never match.
                    String[] parts = line.trim().split("\\s+REG_SZ\\s+", 2);
                    // The name comparison is exact and case-sensitive.
                    if (parts.length == 2 && parts[0].equals(storageKey)) {
                        return parts[1];
                    }
                }
            }
        } catch (IOException e) {
            // no registry here
        }
        return null;
    }
}
