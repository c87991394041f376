/*
 * A Runnable whose body may throw any Throwable, checked ones included.
 */
package t3.utils;

@FunctionalInterface
public interface ThrowingRunnable
{
  void run() throws Throwable;
}
