/*
 * Exercises the JSON encoders and serializer presets against one document holding every BSON value
 * kind (everyType) and a small JsonDocument tree (tree). Each test encodes a fixture and checks
 * the text by substring or exact match. It also checks the side data that EncodedResult and
 * SerializerContext carry: step records marking the span of each value, and start and end offsets
 * into the output buffer. Further tests cover WriterMode variants, SerializerMap's lookup through
 * the class hierarchy, and edge cases of numbers, UUID binaries and empty containers. Fixtures are
 * rebuilt on every call, so no encoder sees objects another encoder has touched.
 */
package t3.utils.bson.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.DBRef;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.bson.BasicBSONObject;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.junit.jupiter.api.Test;

import t3.utils.EncodedResult;
import t3.utils.Encoder;
import t3.utils.StepRecord;
import t3.utils.WriterMode;
import t3.utils.document.ArrayNode;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.document.JsonDocument;
import t3.utils.document.ArrayDocument;
import t3.utils.support.AppProperties;
import t3.utils.time.DateFormatterFactory;

class EncodingTest
{
  /**
   * A fixed id lets expected strings embed it through toString, which gives its hex form.
   */
  static final ObjectId OID = new ObjectId("5f0c6f1e2a3b4c5d6e7f8091");
  /**
   * The bytes count up from 0 to 15, so UUID output shows byte order. The shell encoder prints
   * subtype 3 with each 8-byte half reversed (07060504-0302-0100-0f0e-...) and subtype 4 in order
   * (00010203-...).
   */
  static final byte[] UUID_BYTES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

  /**
   * One field per value kind the encoders handle. Timestamps and code-with-scope appear in both
   * their older and newer classes, and there is a null, an embedded quote and a nested list.
   * Document keeps insertion order, which fixes the field order in every output.
   */
  static Document everyType()
    {
      Document d = new Document("oid", OID);
      d.put("date", new Date(0));
      d.put("long", 5L);
      d.put("int", 7);
      d.put("dbl", 1.5);
      d.put("flt", 2.5f);
      d.put("dec", Decimal128.parse("1.25"));
      d.put("bin0", new Binary(new byte[] { 1, 2, 3 }));
      d.put("bin3", new Binary((byte) 3, UUID_BYTES));
      d.put("bin4", new Binary((byte) 4, UUID_BYTES));
      // The slash in the pattern checks that the shell form escapes it, giving /a\/b/i.
      d.put("pat", Pattern.compile("a/b", Pattern.CASE_INSENSITIVE));
      d.put("rx", new BsonRegularExpression("^x", "m"));
      d.put("ts1", new BSONTimestamp(5, 1));
      d.put("ts2", new BsonTimestamp(6, 2));
      d.put("min", new MinKey());
      d.put("max", new MaxKey());
      d.put("sym", new Symbol("s"));
      d.put("code", new Code("x=1"));
      d.put("cws", new CodeWScope("y", new BasicBSONObject("a", 1)));
      d.put("cws2", new CodeWithScope("z", new Document("b", 2)));
      d.put("ref", new DBRef("db", "coll", 3));
      d.put("ptr", new BsonDbPointer("db.c.d", OID));
      d.put("undef", new BsonUndefined());
      d.put("nul", null);
      d.put("bool", true);
      d.put("str", "q\"x");
      d.put("list", Arrays.asList(1, Arrays.asList("a"), new Document("m", 1)));
      return d;
    }

  /**
   * The root has an empty name and _id as its id key. Nesting sub, then arr, gives dotted paths
   * such as sub.arr.1 for the full-pathname mode. The 40 zero bytes make 13 full Base64 groups
   * plus one padded group, so 54 'A's followed by "==", which is long enough to be cut off.
   */
  static JsonDocument tree()
    {
      JsonDocument doc = new JsonDocument("", "_id");
      doc.addChild(new FieldNode("_id", FieldType.OBJECT_ID, OID));
      DocumentNode sub = new DocumentNode("sub");
      doc.addChild(sub);
      sub.addChild(new FieldNode("x", FieldType.NUMBER_INT, 1));
      ArrayNode arr = new ArrayNode("arr");
      sub.addChild(arr);
      arr.addItem(new FieldNode("0", FieldType.STRING, "a"));
      arr.addItem(new FieldNode("1", FieldType.BINARY, new Binary(new byte[40])));
      return doc;
    }

  /**
   * Checks every part, not just the first. The failure message names the missing part and shows
   * the whole text, and it is built only if the check fails.
   */
  static void assertContainsAll(String text, String... parts)
    {
      for (String part : parts)
        {
          assertTrue(text.contains(part), () -> "missing " + part + " in\n" + text);
        }
    }

  @Test
  void eachEncoderWritesItsDialectWithStepsAndOffsets()
    {
      // The expected date uses the application's own formatter and zone, so epoch 0 renders the
      // same way the encoder renders it in any time zone.
      String date = DateFormatterFactory.getFormatter().format(Instant.EPOCH.atZone(AppProperties.getInstance().getZoneId()));
      EncodedResult shell = new JsonEncoder().encode(everyType());
      assertContainsAll(shell.text, "{ \"oid\" : ObjectId(\"" + OID + "\"), ", "ISODate(\"" + date + "\")",
          "\"int\" : NumberInt(7)", "\"dbl\" : 1.5", "\"flt\" : 2.5", "NumberDecimal(\"1.25\")", "BinData(0, \"AQID\")",
          "JUUID(\"07060504-0302-0100-0f0e-0d0c0b0a0908\")", "UUID(\"00010203-0405-0607-0809-0a0b0c0d0e0f\")",
          "/a\\/b/i", "/^x/m", "Timestamp(5, 1)", "Timestamp(6, 2)", "MinKey", "MaxKey", "Symbol(\"s\")",
          "Code(\"x=1\")", "CodeWScope(\n\ty, { \"a\" : NumberInt(1) }\n)", "DBRef(\"coll\", NumberInt(3), \"db\")",
          "DBRef(\"c.d\", ObjectId(\"" + OID + "\"), \"db\")", "undefined", "\"nul\" : null", "true", "\"q\\\"x\"",
          "[ NumberInt(1), [ \"a\" ], { \"m\" : NumberInt(1) } ]");
      // Symbol and the two code-with-scope values record their spans.
      assertEquals(3, shell.steps.size());
      // The offsets span the whole text because JsonEncoder wrote into a buffer of its own that
      // began empty.
      assertEquals(0, shell.startOffset);
      assertEquals(shell.text.length(), shell.endOffset);

      // The shell converter puts each field on its own line with two spaces of indent per nesting
      // level.
      assertContainsAll(new ShellJsonConverter().encode(everyType()).text, "{\n  \"oid\" : ObjectId(", ",\n  \"date\" : ISODate(",
          "\"list\" : [\n    NumberInt(1),\n    [\n      \"a\"\n    ],");
      // Strict mode wraps typed values in $-keyed objects, but timestamps still use the
      // Timestamp({ t, i }) shell form.
      assertContainsAll(new StrictJsonConverter().encode(everyType()).text, "{ \"$numberInt\" : \"7\" }",
          "{ \"$binary\" : \"AAECAwQFBgcICQoLDA0ODw==\", \"$type\" : \"03\" }", "Timestamp({ t: 5, i: 1 })", "{ \"$minKey\" : 1 }",
          "{ \"$maxKey\" : 1 }", "{ \"$numberDecimal\" : \"1.25\" }", "{ \"$code\" : \"x=1\" }", "{ \"$code\" : \"y\", \"$scope\" : {");
      assertContainsAll(new CanonicalJsonConverter().encode(everyType()).text, "\"oid\" : \"" + OID + "\"", "\"date\" : \"" + date + "\"",
          "\"int\" : 7", "\"bin0\" : \"AQID\"", "\"bin4\" : \"00010203-0405-0607-0809-0a0b0c0d0e0f\"", "\"ts1\" : \"Timestamp(5, 1)\"",
          "\"sym\" : \"s\"", "\"dec\" : \"1.25\"", "{ \"$regex\" : \"a/b\", \"$options\" : \"i\" }", "\"undef\" : null",
          "{ \"$ref\" : \"coll\", \"$id\" : 3, \"$db\" : \"db\" }", "DBRef(\"c.d\", \"" + OID + "\", \"db\")");
      // With true, the legacy converter wraps numbers and ids in $-keyed objects on a single line,
      // which the no-newline check enforces. With false, integers appear as bare numbers.
      String legacy = new LegacyJsonConverter(true).encode(everyType()).text;
      assertContainsAll(legacy, "{ \"$oid\" : \"" + OID + "\" }", "{ \"$date\" : \"" + date + "\" }", "\"int\" : { \"$numberInt\" : \"7\" }",
          "{ \"$timestamp\" : { \"t\" : 5, \"i\" : 1 } }", "{ \"$undefined\" : true }", "\"sym\" : \"s\"", "\"code\" : \"x=1\"",
          "{ \"$ref\" : \"c.d\", \"$id\" : { \"$oid\" : \"" + OID + "\" }, \"$db\" : \"db\" }");
      assertFalse(legacy.contains("\n"));
      assertContainsAll(new LegacyJsonConverter(false).encode(everyType()).text, "\"int\" : 7,", "\"list\" : [ 1, [ \"a\" ], { \"m\" : 1 } ]");
    }

  @Test
  void shellCodeTextIsEscapedSoItReadsBack() throws Exception
    {
      // The source holds both a quote and a backslash, so reading the text back only yields an
      // equal Code if both were escaped.
      Code code = new Code("s = \"a\\b\"");
      String text = new JsonEncoder().encode(new Document("c", code)).text;
      assertEquals(code, new app.utils.json.shell.ShellJsonParser().parseDocumentSimple(text, false).getField("c").getValue());
    }

  @Test
  void documentTreesRecordEachFieldValueAsAStep()
    {
      EncodedResult result = new ShellJsonConverter().encode(tree());
      // The exact pretty form of the tree, with two spaces per level and no trailing newline.
      assertEquals("{\n  \"_id\" : ObjectId(\"" + OID + "\"),\n  \"sub\" : {\n    \"x\" : NumberInt(1),\n    \"arr\" : [\n      \"a\",\n"
          + "      BinData(0, \"" + "A".repeat(54) + "==\")\n    ]\n  }\n}", result.text);
      List<String> values = new ArrayList<>();
      // Each step's start and end index into the text. Substringing them yields only the leaf
      // values, in document order, without keys or the container brackets.
      for (Object step : result.steps)
        {
          values.add(result.text.substring(((StepRecord) step).start, ((StepRecord) step).end));
        }
      assertEquals(List.of("ObjectId(\"" + OID + "\")", "NumberInt(1)", "\"a\"", "BinData(0, \"" + "A".repeat(54) + "==\")"), values);
      assertTrue(new JsonEncoder().encode(tree()).text.startsWith(
          "{ \"_id\" : ObjectId(\"" + OID + "\"), \"sub\" : { \"x\" : NumberInt(1), \"arr\" : [ \"a\", BinData(0, \""));
    }

  @Test
  void everyPresetWritesThroughWriteAndToText()
    {
      // Every preset factory. Each supplier is called twice per loop, so write and toText run on
      // separate contexts and neither sees the other's state.
      List<Supplier<SerializerContext>> presets = List.of(SerializerRegistry::newDefault, () -> SerializerRegistry.newDefault(true),
          () -> SerializerRegistry.newFor(t3.utils.bson.json.config.SerializerPresets.legacy()),
          () -> SerializerRegistry.create(t3.utils.bson.json.config.SerializerPresets.standard(), true), SerializerRegistry::newStrict,
          () -> SerializerRegistry.createStrict(t3.utils.bson.json.config.SerializerPresets.legacy(), false), SerializerRegistry::newRelaxed,
          () -> SerializerRegistry.newLegacy(true), () -> SerializerRegistry.newLegacy(false), SerializerRegistry::newQuotedJson,
          SerializerRegistry::newShell, SerializerRegistry::newMixedLegacy);
      for (Supplier<SerializerContext> preset : presets)
        {
          SerializerContext context = preset.get();
          // "prefix " is 7 characters long, which is the start offset expected below.
          StringBuilder buf = new StringBuilder("prefix ");
          context.write(everyType(), buf, WriterMode.NONE);
          String text = preset.get().toText(everyType());
          // Writing appends after the existing buffer contents without touching them and matches
          // what a fresh context's toText returns.
          assertEquals("prefix " + text, buf.toString());
          // The fallback marker for unknown types must never appear, so every preset has to handle
          // every kind in everyType.
          assertFalse(text.contains("cannot serialize"), text);
          assertTrue(text.startsWith("{") && text.endsWith("}"), text);
          // Offsets are buffer positions: writing began after the prefix.
          assertEquals(7, context.getState().getStartOffset());
          assertEquals(buf.length(), context.getState().getEndOffset());
        }
      // With the true flag, the default preset keeps the sub-document on one line but breaks the
      // line after the array's opening bracket.
      assertContainsAll(SerializerRegistry.newDefault(true).toText(tree()), "\"sub\" : { \"x\" : NumberInt(1), \"arr\" : [\n");
      assertContainsAll(SerializerRegistry.newMixedLegacy().toText(everyType()), "{\n\t\"oid\" : { \"$oid\"", "\"bin0\" : BinData(0, \"AQID\")",
          "\"dbl\" : 1.5", "\"code\" : { \"$code\" : \"x=1\" }");
      assertContainsAll(SerializerRegistry.newRelaxed().toText(everyType()), "\"int\" : 7", "\"long\" : 5", "{ \"$numberDecimal\" : \"1.25\" }");
      // An unsupported type becomes a quoted marker naming its class instead of throwing.
      assertEquals("\"(cannot serialize type class java.lang.StringBuilder)\"", SerializerRegistry.newShell().toText(new StringBuilder()));
    }

  @Test
  void writerModesChangeKeysAndBlobs()
    {
      // Walks root, then sub, then arr, and takes item 1, the 40-byte binary field. Its parent is
      // used below as the array case.
      FieldNode blob = (FieldNode) ((ArrayNode) ((DocumentNode) tree().getChild("sub")).getChild("arr")).getChildren().get(1);
      ArrayNode arr = (ArrayNode) blob.getParent();
      JsonEncoder encoder = new JsonEncoder();
      String full = "BinData(0, \"" + "A".repeat(54) + "==\")";
      assertEquals(full, encoder.encode(blob).text);
      // The full-pathname mode prefixes the dotted path from the root, leaving out the root's
      // empty name.
      assertEquals("\"sub.arr.1\" : " + full, encoder.encode(blob, WriterMode.FIELD_WITH_FULL_PATHNAME).text);
      assertEquals("\"sub.arr\" : [ \"a\", " + full + " ]", encoder.encode(arr, WriterMode.FIELD_WITH_FULL_PATHNAME).text);
      assertEquals("\"arr\" : [ \"a\", " + full + " ]", encoder.encode(arr).text);
      // The value-only mode drops the key that the default mode writes for a named node.
      assertEquals("[ \"a\", " + full + " ]", encoder.encode(arr, WriterMode.FIELD_VALUE_ONLY).text);
      // The cut-off mode shortens the Base64 text and appends an ellipsis inside the quotes.
      assertEquals("BinData(0, \"AAAAAAAAAAAAAAAAAAAAA...\")", encoder.encode(blob, WriterMode.CUT_OFF_BINARY_BLOBS).text);
      assertContainsAll(new ShellJsonConverter().encode(tree(), WriterMode.CUT_OFF_BINARY_BLOBS).text, "AAAAA...\")\n");
      assertEquals("{ \"$binary\" : \"AAAAAAAAAAAAAAAAAAAAA...\", \"$type\" : \"00\" }",
          new LegacyJsonConverter(true).encode(blob.getValue(), WriterMode.CUT_OFF_BINARY_BLOBS).text);
      // A map keeps the cut-off mode for its entries but drops the field modes.
      StringBuilder buf = new StringBuilder();
      // A raw byte[] in a map is written as subtype 0 BinData. A single-entry map keeps the
      // expected text free of ordering concerns.
      SerializerRegistry.newDefault().write(Map.of("b", new byte[40]), buf, WriterMode.CUT_OFF_BINARY_BLOBS);
      assertEquals("{\n  \"b\" : BinData(0, \"AAAAAAAAAAAAAAAAAAAAA...\")\n}", buf.toString());
    }

  @Test
  void mapLooksUpBySuperclassThenByInterface()
    {
      // Only two entries are registered. Long has no entry and resolves through its superclass
      // Number, while StringBuilder resolves through the interface CharSequence.
      SerializerMap map = new SerializerMap();
      map.put(Number.class, new NumberIntSerializer());
      map.put(CharSequence.class, new StringSerializer());
      assertEquals("NumberInt(4)", map.toText(4L));
      assertEquals("\"sb\"", map.toText(new StringBuilder("sb")));
      // null is written as the literal null without needing any entry.
      assertEquals("null", map.toText(null));
      // The interface match is remembered for the object's own class only.
      assertEquals("\"(cannot serialize type class java.util.concurrent.atomic.AtomicBoolean)\"",
          map.toText(new java.util.concurrent.atomic.AtomicBoolean()));
    }

  @Test
  void numbersUuidsAndEmptyContainers()
    {
      // Quoted JSON has no literal for non-finite doubles, so it writes them as strings. The shell
      // form writes a bare NaN instead.
      SerializerContext quoted = SerializerRegistry.newQuotedJson();
      assertEquals("\"NaN\"", quoted.toText(Double.NaN));
      assertEquals("\"-Infinity\"", quoted.toText(Double.NEGATIVE_INFINITY));
      // A large finite double keeps Java's exponent notation.
      assertEquals("1.0E20", quoted.toText(1e20));
      assertEquals("NaN", SerializerRegistry.newShell().toText(Double.NaN));
      // UUID subtypes whose bytes are not 16 long fall back to BinData.
      assertEquals("BinData(4, \"AQI=\")", SerializerRegistry.newShell().toText(new Binary((byte) 4, new byte[] { 1, 2 })));
      assertEquals("BinData(3, \"AQI=\")", SerializerRegistry.newShell().toText(new Binary((byte) 3, new byte[] { 1, 2 })));
      // In quoted JSON, a 16-byte subtype 3 value prints its bytes in order, unlike the shell
      // form's reversed JUUID.
      assertEquals("\"00010203-0405-0607-0809-0a0b0c0d0e0f\"", quoted.toText(new Binary((byte) 3, UUID_BYTES)));
      // Padding is removed before comparing, so the check does not depend on how many '=' the
      // encoder adds.
      assertEquals("\"aebag\"", quoted.toText(new Binary((byte) 5, new byte[] { 1, 2, 3 })).replace("=", ""));
      // Empty containers: the shell form leaves two spaces between the brackets, and the default
      // pretty form leaves an empty line.
      assertEquals("{  }", SerializerRegistry.newShell().toText(new Document()));
      assertEquals("[  ]", SerializerRegistry.newShell().toText(new ArrayList<>()));
      assertEquals("{\n\n}", SerializerRegistry.newDefault().toText(new JsonDocument()));
      assertEquals("[\n\n]", SerializerRegistry.newDefault().toText(new ArrayList<>()));
      // An ArrayDocument is written as a list whatever name its node has.
      assertEquals("[  ]", SerializerRegistry.newShell().toText(new ArrayDocument(new ArrayNode(""))));
      assertEquals("[\n\n]", SerializerRegistry.newDefault().toText(new ArrayDocument(new ArrayNode("x"))));
    }
}
