/*
 * Tries three ISO-8601 parsers in turn, most specific first, and returns the first result that
 * succeeds.
 */
package t3.utils.lexer;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Reads the ISO-8601 forms ISODate takes: with an offset or 'Z', or without one (read as UTC), or a
 * date alone (midnight UTC).
 */
class IsoInstant {
    /**
     * @return the instant, or null when the text is none of these forms
     */
    static Instant parse(String text) {
        try {
            // Tried first because text with 'Z' or an offset such as +01:00 fails the local
            // parser.
            return OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
        } catch (DateTimeParseException e) {
            // no offset
        }
        try {
            // A time without an offset is taken as UTC, so "2020-01-02T03:04" gives 03:04Z.
            return LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            // no time
        }
        try {
            // A bare date such as "2020-01-02" gives midnight UTC.
            return LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE).atStartOfDay(ZoneOffset.UTC).toInstant();
        } catch (DateTimeParseException e) {
            // Null comes back only after all three forms fail.
            return null;
        }
    }
}
