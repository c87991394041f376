/*
 * Writes a java.util.Date as its instant shown in the zone from AppProperties. The result is
 * formatted by the DateFormatterFactory formatter and wrapped in a prefix and suffix, by default
 * ISODate("..."). The zone is read on every write, while the formatter is fixed per instance.
 */
package t3.utils.bson.json;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import t3.utils.WriterMode;
import t3.utils.support.AppProperties;
import t3.utils.time.DateFormatterFactory;
import t3.utils.time.DateTimeConversions;

class DateSerializer extends ValueSerializer
{
  private final DateTimeFormatter formatter = DateFormatterFactory.getFormatter();

  private String prefix;
  private String suffix;

  public DateSerializer(String header, String footer)
    {
      this.prefix = header;
      this.suffix = footer;
    }

  public DateSerializer()
    {
      this.prefix = "ISODate(\"";
      this.suffix = "\")";
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      append(buf, prefix);
      // A non-Date value throws ClassCastException here, after the prefix is already appended.
      java.time.Instant instant = ((Date) obj).toInstant();
      ZonedDateTime zdt = DateTimeConversions.toZonedDateTime(instant, AppProperties.getInstance().getZoneId());
      append(buf, formatter.format(zdt));
      append(buf, suffix);
    }
}
