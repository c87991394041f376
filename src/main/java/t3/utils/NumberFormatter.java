/*
 * Formats Double and Float as Java's own text, and turns number text into an exact BigDecimal,
 * then into the class NumberClasses picked, with exact decimals stored as Decimal128.
 */
package t3.utils;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.types.Decimal128;

/**
 * Number text for JSON output, and the typed reading of number text. NaN and the infinities keep
 * their Java names.
 */
public class NumberFormatter
{
  public static String format(Double value)
    {
      // Unboxing means a null value throws NullPointerException.
      return Double.toString(value);
    }

  public static String format(Float value)
    {
      return Float.toString(value);
    }

  /**
   * @return the exact value of a number text, or empty when it is not one
   */
  public static Optional<BigDecimal> toBigDecimal(String text)
    {
      try
        {
          // E.g. "1.50" gives 1.50 with its scale kept, and "NaN" gives empty.
          return Optional.of(new BigDecimal(text));
        }
      catch (NumberFormatException e)
        {
          return Optional.empty();
        }
    }

  /**
   * @return the value as the type NumberClasses chose for its text
   */
  public static Number parse(BigDecimal value, Class<? extends Number> type)
    {
      if (type == Integer.class)
        {
          // The exact conversions throw ArithmeticException when the value has a fraction or does
          // not fit, e.g. 1.5 asked for as Integer.
          return value.intValueExact();
        }
      if (type == Long.class)
        {
          return value.longValueExact();
        }
      if (type == Double.class)
        {
          return value.doubleValue();
        }
      // Any other type, BigDecimal included, returns the value unchanged.
      return value;
    }

  /**
   * @return Integer, Long and Double as they are; an exact decimal becomes a Decimal128
   */
  public static Object normalize(Number value)
    {
      if (value instanceof BigDecimal)
        {
          return new Decimal128((BigDecimal) value);
        }
      return value;
    }
}
