/*
 * Declares a single method that returns a text describing the object.
 */
package t3.utils;

public interface Describable
{
  String getDescription();
}
