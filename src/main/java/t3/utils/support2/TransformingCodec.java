/*
 * Wraps BaseCodec so encoded bytes pass through UuidSwapper.swap after encoding and before
 * decoding.
 */
package t3.utils.support2;

public class TransformingCodec extends BaseCodec {

  @Override
  public byte[] encode(String str) {
    return UuidSwapper.swap(super.encode(str));
  }
  
  @Override
  public String decode(byte[] buf) {
    return super.decode(UuidSwapper.swap(buf));
  }
}
