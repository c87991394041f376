/*
 * Gives DocumentNodeSerializer the true flag, with no other change, for legacy output.
 */
package t3.utils.bson.json;

class LegacyDocumentNodeSerializer extends DocumentNodeSerializer
{
  LegacyDocumentNodeSerializer(SerializerContext reference)
    {
      // Always the one-line form.
      super(reference, true);
    }
}
