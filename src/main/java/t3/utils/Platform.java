package t3.utils;

public class Platform
{
  public static boolean isMac()
    {
      // A missing os.name defaults to "", which gives false.
      return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
