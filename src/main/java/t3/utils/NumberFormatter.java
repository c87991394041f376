package t3.utils;

/**
 * Number text for JSON output. NaN and the infinities keep their Java names.
 */
public class NumberFormatter
{
  public static String format(Double value)
    {
      return Double.toString(value);
    }

  public static String format(Float value)
    {
      return Float.toString(value);
    }
}
