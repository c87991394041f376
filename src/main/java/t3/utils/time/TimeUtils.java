/*
 * Static time helpers that parse a zone id, print an instant in UTC ISO form, and place an instant
 * in a zone through DateTimeConversions.
 */
package t3.utils.time;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class TimeUtils {

  public static ZoneId toZoneId(String zone) {
    // ZoneId.of throws a DateTimeException for an unknown or malformed id.
    return ZoneId.of(zone);
  }

  /**
   * @return the instant in ISO-8601 form, in UTC
   */
  public static String format(Instant instant) {
    return DateTimeFormatter.ISO_INSTANT.format(instant);
  }

  public static ZonedDateTime atZone(Instant instant, ZoneId zone) {
    return DateTimeConversions.toZonedDateTime(instant, zone);
  }
}
