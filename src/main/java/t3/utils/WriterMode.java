/*
 * Lists the modes an Encoder and the serializers take for each value written.
 */
package t3.utils;

/**
 * How a serializer writes a field: with its name, with its full path as the name, as a bare value,
 * or with binary blobs cut off.
 */
public enum WriterMode
{
  NONE,
  FIELD_WITH_FULL_PATHNAME,
  FIELD_VALUE_ONLY,
  CUT_OFF_BINARY_BLOBS
}
