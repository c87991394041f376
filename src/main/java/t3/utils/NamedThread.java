/*
 * Creates threads marked daemon, so they do not keep the JVM running on exit.
 */
package t3.utils;

/**
 * A daemon thread with a name that says what it does.
 */
public class NamedThread extends Thread
{
  public NamedThread(Runnable runnable, String name)
    {
      super(runnable, name);
      setDaemon(true);
    }
}
