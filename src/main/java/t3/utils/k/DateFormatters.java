/*
 * Builds the formatters that Date(...) texts are read with, each bound to the given zone id;
 * ZoneId.of throws for an unknown id.
 */
package t3.utils.k;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * The date formats Date(...) texts are read with; a text without a zone is read in the given one.
 */
public class DateFormatters {
    /**
     * "2020-01-02", "2020-01-02 03:04", "2020-01-02 03:04:05" or "2020-01-02 03:04:05.678".
     */
    public static DateTimeFormatter dateFormatter(String zoneId) {
        // The optional sections nest, so seconds need minutes and milliseconds need seconds;
        // missing hour and minute default to 0, so "2020-01-02" reads as midnight in the zone.
        return new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd[ HH:mm[:ss[.SSS]]]")
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
            .toFormatter().withZone(ZoneId.of(zoneId));
    }

    /**
     * "2020-01-02T03:04:05" and its variants without an offset.
     */
    public static DateTimeFormatter isoDateFormatter(String zoneId) {
        // The text has no offset, so the bound zone decides the instant.
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME.withZone(ZoneId.of(zoneId));
    }

    /**
     * "2020-01-02 03:04:05+01:00", with a space and an offset.
     */
    public static DateTimeFormatter offsetDateFormatter(String zoneId) {
        // Seconds are required here, unlike in dateFormatter; a parsed offset takes precedence
        // over the bound zone.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]XXX").withZone(ZoneId.of(zoneId));
    }

    /**
     * "2020-01-02T03:04:05+01:00[Europe/Paris]", with a region.
     */
    public static DateTimeFormatter zonedDateFormatter(String zoneId) {
        // A parsed region or offset takes precedence over the bound zone.
        return DateTimeFormatter.ISO_ZONED_DATE_TIME.withZone(ZoneId.of(zoneId));
    }
}
