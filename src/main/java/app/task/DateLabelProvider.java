/*
 * Renders a task's last run time as a column label, using the default locale's short-date,
 * medium-time pattern in the application's configured zone.
 */
package app.task;

import java.time.Instant;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.support.AppProperties;
import t3.utils.time.TimeUtils;

class DateLabelProvider extends ColumnLabelProvider {

    /**
     * The zone is read from AppProperties once, when this provider is created, so a later zone
     * setting only takes effect in a new provider.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter
            .ofPattern(DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM,
                    Chronology.ofLocale(Locale.getDefault()), Locale.getDefault()))
            .withZone(TimeUtils.toZoneId(AppProperties.getInstance().getTimeZone()));

    public DateLabelProvider() {
    }

    @Override
    public String getText(Object element) {
        Task t = (Task) element;
        // The root node has no run time of its own, so its cell stays blank, while a task that was
        // never run shows "Unknown".
        if (t.isRoot())
            return "";

        Instant date = t.getLastRunTime();
        if (date == null)
            return "Unknown";

        return formatter.format(date);
    }
}
