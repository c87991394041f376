/*
 * Builds a formatter for ISO-8601 text with milliseconds and offset, where XXX writes Z for a zero
 * offset.
 */
package t3.utils.time;

import java.time.format.DateTimeFormatter;

public class DateFormatterFactory
{
  /**
   * @return the ISO-8601 form with milliseconds and offset, e.g. 2020-01-02T03:04:05.006Z
   */
  public static DateTimeFormatter getFormatter()
    {
      return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    }
}
