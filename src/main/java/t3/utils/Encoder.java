/*
 * Declares encoding with and without a WriterMode into an EncodedResult.
 */
package t3.utils;

/**
 * Turns a value into text of one JSON dialect.
 */
public interface Encoder
{
  EncodedResult encode(Object obj);

  EncodedResult encode(Object obj, WriterMode mode);
}
