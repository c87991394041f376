/*
 * Holds a task's timing as a recurrence, a start truncated to the minute, an optional last day and
 * a zone. It answers, for any instant, whether a run falls in that minute by comparing wall-clock
 * fields in the schedule's zone. getDescription renders the schedule for display. toMap and
 * fromMap carry it through Task's stored map, saving the recurrence by its constant name rather
 * than its lowercase toString.
 */
package app.task;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * When a task runs: once at its start, or from its start every hour, day, week or month at the
 * same minute, until its optional last day; all read in its own time zone.
 */
public class Schedule {

    public enum Recurrence {
        ONCE, HOURLY, DAILY, WEEKLY, MONTHLY;

        @Override
        public String toString() {
            // Lowercase for display, as in "weekly"; storage uses name() instead, which valueOf
            // can read back.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Recurrence recurrence;
    private final LocalDateTime start;
    private final LocalDate end;
    private final ZoneId zone;

    public Schedule(Recurrence recurrence, LocalDateTime start, LocalDate end, ZoneId zone) {
        this.recurrence = recurrence;
        // Dropping seconds and nanos lets the ONCE case compare start with a truncated minute by
        // equals; a start of 09:30:45 matches the 09:30 minute.
        this.start = start.truncatedTo(ChronoUnit.MINUTES);
        this.end = end;
        this.zone = zone;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    /**
     * Returns the same value as getRecurrence, typed as Object.
     */
    public Object getType() {
        return recurrence;
    }

    public ZoneId getZone() {
        return zone;
    }

    /**
     * @return e.g. "at 09:30 from 2026-12-15 (Europe/Oslo)"
     */
    public String getDescription() {
        String at;
        switch (recurrence) {
            case ONCE:
                at = "at " + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                break;
            case HOURLY:
                at = "at minute " + start.getMinute();
                break;
            case WEEKLY:
                at = "on " + start.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " at " + start.toLocalTime();
                break;
            case MONTHLY:
                at = "on day " + start.getDayOfMonth() + " at " + start.toLocalTime();
                break;
            default:
                at = "at " + start.toLocalTime();
        }
        // A one-time run shows only its date and time; a repeating one adds its first day and,
        // when set, its last day.
        String from = recurrence == Recurrence.ONCE ? "" : " from " + start.toLocalDate() + (end == null ? "" : " until " + end);
        return at + from + " (" + zone + ")";
    }

    /**
     * @return whether a run is due in the minute that starts at the instant
     */
    public boolean matches(Instant minute) {
        // Truncating makes any instant inside a minute stand for that minute, and reading it in
        // the schedule's zone puts the comparisons below on that zone's wall clock.
        ZonedDateTime at = minute.atZone(zone).truncatedTo(ChronoUnit.MINUTES);
        LocalDateTime local = at.toLocalDateTime();
        // Nothing runs before the start; the end is a whole day, so every minute of the end day
        // still counts.
        if (local.isBefore(start) || (end != null && local.toLocalDate().isAfter(end))) {
            return false;
        }
        boolean sameTime = local.getHour() == start.getHour() && local.getMinute() == start.getMinute();
        switch (recurrence) {
            case ONCE:
                return local.equals(start);
            case HOURLY:
                // Only the minute is compared: a start at 14:05 runs at 14:05 on the start day and
                // then at 15:05, 16:05 and so on, around the clock.
                return local.getMinute() == start.getMinute();
            case DAILY:
                return sameTime;
            case WEEKLY:
                return sameTime && local.getDayOfWeek() == start.getDayOfWeek();
            default:
                // MONTHLY lands here: the day of month must equal the start's, so a start on the
                // 31st matches only in months that have a 31st.
                return sameTime && local.getDayOfMonth() == start.getDayOfMonth();
        }
    }

    public Schedule copy() {
        return new Schedule(recurrence, start, end, zone);
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Uses name() rather than toString so that valueOf in fromMap can read it back.
        map.put("recurrence", recurrence.name());
        map.put("start", start.toString());
        map.put("end", end == null ? null : end.toString());
        map.put("zone", zone.getId());
        return map;
    }

    static Schedule fromMap(Map<String, Object> map) {
        // Expects the keys toMap writes; end may be null, while a missing recurrence, start or
        // zone makes the parsing throw.
        return new Schedule(Recurrence.valueOf((String) map.get("recurrence")), LocalDateTime.parse((String) map.get("start")),
            map.get("end") == null ? null : LocalDate.parse((String) map.get("end")), ZoneId.of((String) map.get("zone")));
    }

    @Override
    public String toString() {
        return recurrence + " " + getDescription();
    }
}
