/*
 * Reuses DateSerializer's formatting, wrapping each date in a legacy extended-JSON $date object.
 */
package t3.utils.bson.json;

class LegacyDateSerializer extends DateSerializer
{
  public LegacyDateSerializer()
    {
      // Extended-JSON form, e.g. { "$date" : "2020-01-02T03:04:05.000Z" }.
      super("{ \"$date\" : \"", "\" }");
    }
}
