/*
 * Encodes bytes as padded RFC 4648 base32 text through Guava.
 */
package t3.utils.support2;

import com.google.common.io.BaseEncoding;

public class Base32Codec
{
  public String encode(byte[] bytes)
    {
      return BaseEncoding.base32().encode(bytes);
    }
}
