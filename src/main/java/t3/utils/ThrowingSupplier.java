/*
 * A supplier of an Object whose body may throw any Throwable.
 */
package t3.utils;

@FunctionalInterface
public interface ThrowingSupplier
{
  Object get() throws Throwable;
}
