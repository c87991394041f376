/*
 * Tests version strings of the form major.minor.rest, either against a pattern or by comparing the
 * numeric major and minor parts with a minimum.
 */
package t3.utils.support2;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.regex.Pattern;

public class VersionChecker {
  public static final Pattern VERSION_PATTERN = Pattern.compile("\\d+\\.\\d+\\..+");

  public static boolean isValidVersion(String version) {
    return version != null && VERSION_PATTERN.matcher(version).matches();
  }

  public static boolean isVersionAtLeast(String version, int major, int minor) {
    if (version == null) return false;
    List<String> parts = Splitter.on('.').trimResults().splitToList(version);
    int versionMajor = Integer.parseInt(parts.get(0));
    int versionMinor = Integer.parseInt(parts.get(1));
    // A higher major wins outright; for example "3.2.1" against 3, 2 is true, and against 4, 0 is
    // false.
    return versionMajor > major || (versionMajor == major && versionMinor >= minor);
  }
}
