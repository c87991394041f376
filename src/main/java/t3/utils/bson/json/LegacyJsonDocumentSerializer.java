/*
 * JsonDocumentSerializer with its flag fixed to true and nothing overridden.
 */
package t3.utils.bson.json;

class LegacyJsonDocumentSerializer extends JsonDocumentSerializer
{
  LegacyJsonDocumentSerializer(SerializerContext reference)
    {
      super(reference, true);
    }
}
