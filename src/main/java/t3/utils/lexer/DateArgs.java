/*
 * Turns the argument tokens of a Date(...) call into an Instant, chosen by their count: none, one
 * quoted or numeric argument, or up to seven numbers.
 */
package t3.utils.lexer;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * The arguments of Date(...): none for now, epoch milliseconds, a date text, or the numbers year,
 * month (0-based), day, hours, minutes, seconds and milliseconds in UTC.
 */
class DateArgs {
    /**
     * @return the instant, or null for a text no date format reads
     * @throws DateTimeParseException when the numbers are not a date
     */
    static Instant parse(List<JsonToken> args) {
        if (args.isEmpty()) {
            return Instant.now();
        }
        if (args.size() == 1) {
            JsonToken arg = args.get(0);
            // Quoted text goes to JsonScanner.parseInstant; an unquoted value is epoch
            // milliseconds, so 0 gives 1970-01-01T00:00Z.
            return arg.quoted ? JsonScanner.parseInstant(arg.value) : Instant.ofEpochMilli(number(arg));
        }
        // Defaults for omitted trailing parts: day 1, everything else 0, so (2020, 0) gives
        // 2020-01-01T00:00Z.
        int[] parts = { 0, 0, 1, 0, 0, 0, 0 };
        if (args.size() > parts.length) {
            throw new DateTimeParseException("Too many date arguments", String.valueOf(args.size()), 0);
        }
        for (int i = 0; i < args.size(); i++) {
            parts[i] = (int) number(args.get(i));
        }
        try {
            // The 0-based month is shifted by one and milliseconds become nanoseconds, so (2020,
            // 11, 31) gives 2020-12-31T00:00Z.
            return LocalDateTime.of(parts[0], parts[1] + 1, parts[2], parts[3], parts[4], parts[5], parts[6] * 1_000_000)
                .toInstant(ZoneOffset.UTC);
        } catch (java.time.DateTimeException e) {
            // Out-of-range parts such as month 12 are rethrown as DateTimeParseException, like the
            // other argument errors.
            throw new DateTimeParseException(e.getMessage(), args.toString(), 0);
        }
    }

    private static long number(JsonToken arg) {
        try {
            return Long.parseLong(arg.value);
        } catch (NumberFormatException e) {
            throw new DateTimeParseException("Not a number: " + arg.value, arg.value, 0);
        }
    }
}
