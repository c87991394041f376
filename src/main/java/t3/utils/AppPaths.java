/*
 * Resolves the directory the program stores its data in, from a system property or a fixed folder
 * under the user's home.
 */
package t3.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the program keeps its data: settings, saved tasks, connections, licence store, progress.
 */
public class AppPaths
{
  /**
   * The system property that names the data directory; without it a folder in the user's home is
   * used.
   */
  public static final String DATA_DIRECTORY_PROPERTY = "nimbus.dataDir";

  public static Path getDataDirectory()
    {
      String dir = System.getProperty(DATA_DIRECTORY_PROPERTY);
      // A relative property value resolves against the working directory.
      return dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".nimbus-workbench");
    }
}
