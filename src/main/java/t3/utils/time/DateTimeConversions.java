/*
 * Pins an instant to a zone, giving the same moment as a zoned date-time.
 */
package t3.utils.time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class DateTimeConversions
{
  public static ZonedDateTime toZonedDateTime(Instant instant, ZoneId zone)
    {
      return instant.atZone(zone);
    }
}
