/*
 * Picks a Number class from the text of a number.
 */
package t3.utils;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The number type a numeric text asks for: a fraction or exponent is a Double, an integer is the
 * narrowest of Integer and Long that holds it, a longer one a BigDecimal.
 */
public class NumberClasses
{
  public static Class<? extends Number> typeOf(String text)
    {
      if (text.contains(".") || text.contains("e") || text.contains("E"))
        {
          return Double.class;
        }
      // Text that is not an integer, such as "12abc", throws NumberFormatException here.
      BigInteger value = new BigInteger(text);
      // bitLength leaves out the sign, so -2147483648 and 2147483647 give Integer while 2147483648
      // gives Long.
      if (value.bitLength() < Integer.SIZE)
        {
          return Integer.class;
        }
      return value.bitLength() < Long.SIZE ? Long.class : BigDecimal.class;
    }
}
