/*
 * Runs ShellJsonParser over mongo shell style text and checks the fields it builds. Each shell
 * constructor and each extended JSON wrapper must give a field of the matching FieldType holding
 * the matching driver value. The list and array entry points must report end offsets, or -1 and
 * null when the text is unclosed. Hashtags must either expand into a named sub-document or stay as
 * text. Malformed input must throw JsonParseException with an exact message, offset, line and
 * column. A round trip encodes a Document with JsonEncoder, parses it back and compares the result
 * through DocumentConverter.
 */
package app.utils.json.shell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.junit.jupiter.api.Test;

import t3.utils.bson.json.JsonEncoder;
import t3.utils.document.ArrayNode;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.document.JsonDocument;
import t3.utils.lexer.JsonParseException;
import t3.utils.support.AppProperties;
import t3.utils.support2.DocumentConverter;

class ShellJsonParserTest
{
  /**
   * Any 24-hex-digit id will do. It is used both inside ObjectId(...) and in the $oid wrapper, so
   * both forms must equal new ObjectId(OID).
   */
  static final String OID = "5f0c6f1e2a3b4c5d6e7f8091";
  /**
   * Dashed UUID text whose sixteen bytes, read in order, are exactly BYTES. The UUID and PYUUID
   * forms must therefore decode to BYTES unchanged, while CSUUID and JUUID must reorder them.
   */
  static final String UUID = "00010203-0405-0607-0809-0a0b0c0d0e0f";
  /**
   * Expected plain byte order. The CSUUID expectation swaps bytes 0-3, 4-5 and 6-7 of it, and the
   * JUUID expectation reverses each 8-byte half.
   */
  static final byte[] BYTES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

  /**
   * The type is compared by identity and the value by equals. The field name is passed as the
   * failure message, so a failing check names the key that went wrong.
   */
  static void assertField(JsonDocument doc, String name, FieldType type, Object value)
    {
      FieldNode field = doc.getField(name);
      assertSame(type, field.getType(), name);
      assertEquals(value, field.getValue(), name);
    }

  /**
   * Every form sits in one document, so each form must also leave the parser on the next field.
   * Line and block comments, unquoted and single-quoted keys, and string concatenation are mixed
   * in among the fields.
   */
  @Test
  void everyShellFormGivesItsTypedField() throws JsonParseException
    {
      // The date forms: ISODate keeps its milliseconds, new Date(0) is the epoch, and both
      // Date("2020-01-02") and Date(2020, 0, 2) give midnight UTC. The month argument counts from
      // zero, so 0 means January.
      String text = "{ _id: ObjectId(\"" + OID + "\"), // comment\n iso: ISODate(\"2020-01-02T03:04:05.678Z\"), d: Date(\"2020-01-02\"),"
          + " nd: new Date(0), dp: Date(2020, 0, 2), ni: NumberInt(5), i32: Int32(6), nl: NumberLong(7), l: Long(\"8\"),"
          + " nd2: NumberDecimal(\"1.5\"), dec: Decimal128(\"2.5\"), u: UUID(\"" + UUID + "\"), lu: LUUID(\"" + UUID.replace("-", "") + "\"),"
          + " cs: CSUUID(\"" + UUID + "\"), ju: JUUID(\"" + UUID + "\"), py: PYUUID(\"" + UUID + "\"), ts: Timestamp(5, 1),"
          + " ts2: Timestamp({t: 6, i: 2}), sym: Symbol(\"s\"), r2: DBRef(\"c\", 1), r3: DBRef(\"c\", ObjectId(\"" + OID + "\"), \"db\"),"
          + " bd: BinData(0, \"AQID\"), bb: Binary(Buffer.from(\"0102\", \"hex\"), 0), bc: Binary.createFromBase64(\"AQI=\", 5),"
          + " hx: HexData(0, \"0a0b\"), md: MD5(\"0123456789abcdef0123456789abcdef\"), c: Code(\"x=1\"), cs2: Code(\"y\", {a: 'q'}),"
          + " cw: CodeWScope(function(){return a;}, {a: 'r'}), f: function(x){ return x; }, re: /a\\/b/gi, mn: MinKey, mx: MaxKey(),"
          + " un: undefined, t: true, fa: FALSE, nu: null, nan: NaN, inf: Infinity, ninf: -Infinity, neg: -5, frac: 0.25,"
          + " big: 3000000000, huge: 123456789012345678901234, 'q k': 'a' + \"b\", /* block */ arr: [1, [2], {z: 1}],"
          + " eo: {\"$oid\": \"" + OID + "\"}, ed: {\"$date\": \"2020-01-01T00:00:00Z\"}, edl: {\"$date\": {\"$numberLong\": \"1000\"}},"
          + " el: {\"$numberLong\": \"9\"}, ei: {\"$numberInt\": \"3\"}, edc: {\"$numberDecimal\": \"1\"},"
          + " eb: {\"$binary\": \"AQI=\", \"$type\": \"04\"}, ets: {\"$timestamp\": {\"t\": 1, \"i\": 2}}, erx: {\"$regex\": \"^a\", \"$options\": \"i\"},"
          + " emin: {\"$minKey\": 1}, emax: {\"$maxKey\": 1}, eu: {\"$undefined\": true}, eref: {\"$ref\": \"c\", \"$id\": 5, \"$db\": \"d\"},"
          + " ecode: {\"$code\": \"x\"}, ecs: {\"$code\": \"x\", \"$scope\": {a: 'q'}}, esym: {\"$symbol\": \"s\"}, plain: {\"$x\": 1, y: 2} }";
      JsonDocument doc = new ShellJsonParser().parseDocumentFull(text, false, true, true);
      // A document fresh from the parser is not marked modified, so building its nodes does not
      // count as an edit.
      assertFalse(doc.isModified());
      assertField(doc, "_id", FieldType.OBJECT_ID, new ObjectId(OID));
      assertField(doc, "iso", FieldType.DATE, Date.from(Instant.parse("2020-01-02T03:04:05.678Z")));
      assertField(doc, "d", FieldType.DATE, Date.from(Instant.parse("2020-01-02T00:00:00Z")));
      assertField(doc, "nd", FieldType.DATE, new Date(0));
      assertField(doc, "dp", FieldType.DATE, Date.from(Instant.parse("2020-01-02T00:00:00Z")));
      // NumberInt and Int32 give NUMBER_INT; NumberLong and Long give NUMBER_LONG, even with a
      // string argument. The boxed type must match exactly, because Integer 5 does not equal Long
      // 5.
      assertField(doc, "ni", FieldType.NUMBER_INT, 5);
      assertField(doc, "i32", FieldType.NUMBER_INT, 6);
      assertField(doc, "nl", FieldType.NUMBER_LONG, 7L);
      assertField(doc, "l", FieldType.NUMBER_LONG, 8L);
      assertField(doc, "nd2", FieldType.NUMBER_DECIMAL, Decimal128.parse("1.5"));
      assertField(doc, "dec", FieldType.NUMBER_DECIMAL, Decimal128.parse("2.5"));
      // UUID gives binary subtype 4. LUUID (written without dashes), CSUUID, JUUID and PYUUID all
      // give subtype 3 and differ only in byte order.
      assertField(doc, "u", FieldType.BINARY, new Binary((byte) 4, BYTES));
      assertField(doc, "lu", FieldType.BINARY, new Binary((byte) 3, BYTES));
      assertField(doc, "cs", FieldType.BINARY, new Binary((byte) 3, new byte[] { 3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15 }));
      assertField(doc, "ju", FieldType.BINARY, new Binary((byte) 3, new byte[] { 7, 6, 5, 4, 3, 2, 1, 0, 15, 14, 13, 12, 11, 10, 9, 8 }));
      assertField(doc, "py", FieldType.BINARY, new Binary((byte) 3, BYTES));
      // Timestamp accepts both the positional (t, i) form and a {t, i} document.
      assertField(doc, "ts", FieldType.TIMESTAMP, new BsonTimestamp(5, 1));
      assertField(doc, "ts2", FieldType.TIMESTAMP, new BsonTimestamp(6, 2));
      assertField(doc, "sym", FieldType.SYMBOL, new Symbol("s"));
      // The two-argument DBRef has no database. In the three-argument shell form the database
      // comes last, while the DBRef constructor takes it first.
      assertField(doc, "r2", FieldType.DBREF, new DBRef("c", 1));
      assertField(doc, "r3", FieldType.DBREF, new DBRef("db", "c", new ObjectId(OID)));
      // BinData, Binary(Buffer.from(...)) and HexData, all with subtype 0, must equal the
      // one-argument Binary: "AQID" gives 1, 2, 3; hex "0102" gives 1, 2; "0a0b" gives 10, 11.
      // Binary.createFromBase64 keeps its given subtype 5.
      assertField(doc, "bd", FieldType.BINARY, new Binary(new byte[] { 1, 2, 3 }));
      assertField(doc, "bb", FieldType.BINARY, new Binary(new byte[] { 1, 2 }));
      assertField(doc, "bc", FieldType.BINARY, new Binary((byte) 5, new byte[] { 1, 2 }));
      assertField(doc, "hx", FieldType.BINARY, new Binary(new byte[] { 10, 11 }));
      // For MD5 only the subtype, 5, is checked, not the bytes.
      assertEquals(5, ((Binary) doc.getField("md").getValue()).getType());
      // Code with a document as its second argument becomes CODE_WITH_SCOPE. A bare function
      // literal becomes CODE, with its source text kept exactly, spaces included.
      assertField(doc, "c", FieldType.CODE, new Code("x=1"));
      assertField(doc, "cs2", FieldType.CODE_WITH_SCOPE, new CodeWithScope("y", new Document("a", "q")));
      assertField(doc, "cw", FieldType.CODE_WITH_SCOPE, new CodeWithScope("function(){return a;}", new Document("a", "r")));
      assertField(doc, "f", FieldType.CODE, new Code("function(x){ return x; }"));
      // The escaped slash in the literal is unescaped in the stored pattern, and the letters after
      // the closing slash become the options.
      assertField(doc, "re", FieldType.REGEX, new BsonRegularExpression("a/b", "gi"));
      assertField(doc, "mn", FieldType.MIN_KEY, new MinKey());
      assertField(doc, "mx", FieldType.MAX_KEY, new MaxKey());
      assertField(doc, "un", FieldType.UNDEFINED, new BsonUndefined());
      assertField(doc, "t", FieldType.BOOLEAN, true);
      // The uppercase FALSE is accepted as a boolean.
      assertField(doc, "fa", FieldType.BOOLEAN, false);
      assertField(doc, "nu", FieldType.NULL, null);
      // NaN and the infinities are plain doubles of type NUMBER. The check still passes for NaN
      // because Double.equals treats NaN as equal to itself.
      assertField(doc, "nan", FieldType.NUMBER, Double.NaN);
      assertField(doc, "inf", FieldType.NUMBER, Double.POSITIVE_INFINITY);
      assertField(doc, "ninf", FieldType.NUMBER, Double.NEGATIVE_INFINITY);
      // In the full parse, integer literals are sized. -5 fits an int. 3000000000 is above
      // Integer.MAX_VALUE, so it becomes a long. The 24-digit value is beyond Long.MAX_VALUE, so
      // it becomes a decimal. 0.25 stays a double.
      assertField(doc, "neg", FieldType.NUMBER_INT, -5);
      assertField(doc, "frac", FieldType.NUMBER, 0.25);
      assertField(doc, "big", FieldType.NUMBER_LONG, 3000000000L);
      assertField(doc, "huge", FieldType.NUMBER_DECIMAL, Decimal128.parse("123456789012345678901234"));
      // The quoted key contains a space, and 'a' + "b" is joined into one string.
      assertField(doc, "q k", FieldType.STRING, "ab");
      ArrayNode arr = (ArrayNode) doc.getField("arr");
      // The nested array and sub-document convert back to a List and a Document. Items take dotted
      // path names with the index as a segment, so z in the third item is arr.2.z.
      assertEquals(Arrays.asList(1, Arrays.asList(2), new Document("z", 1)), DocumentConverter.toDocument(doc).get("arr"));
      assertEquals("arr.2.z", ((DocumentNode) arr.getItems().get(2)).getField("z").getFullPathName());
      // The extended JSON wrappers map to the same FieldTypes as the matching shell constructors.
      assertField(doc, "eo", FieldType.OBJECT_ID, new ObjectId(OID));
      assertField(doc, "ed", FieldType.DATE, Date.from(Instant.parse("2020-01-01T00:00:00Z")));
      // $date holding {$numberLong: "1000"} means 1000 ms after the epoch.
      assertField(doc, "edl", FieldType.DATE, new Date(1000));
      assertField(doc, "el", FieldType.NUMBER_LONG, 9L);
      assertField(doc, "ei", FieldType.NUMBER_INT, 3);
      assertField(doc, "edc", FieldType.NUMBER_DECIMAL, Decimal128.parse("1"));
      // $type "04" gives binary subtype 4.
      assertField(doc, "eb", FieldType.BINARY, new Binary((byte) 4, new byte[] { 1, 2 }));
      assertField(doc, "ets", FieldType.TIMESTAMP, new BsonTimestamp(1, 2));
      assertField(doc, "erx", FieldType.REGEX, new BsonRegularExpression("^a", "i"));
      assertField(doc, "emin", FieldType.MIN_KEY, new MinKey());
      assertField(doc, "emax", FieldType.MAX_KEY, new MaxKey());
      assertField(doc, "eu", FieldType.UNDEFINED, new BsonUndefined());
      // $ref, $id and $db map to DBRef(db, collection, id).
      assertField(doc, "eref", FieldType.DBREF, new DBRef("d", "c", 5));
      assertField(doc, "ecode", FieldType.CODE, new Code("x"));
      assertField(doc, "ecs", FieldType.CODE_WITH_SCOPE, new CodeWithScope("x", new Document("a", "q")));
      assertField(doc, "esym", FieldType.SYMBOL, new Symbol("s"));
      // $x is not a known wrapper, so a document starting with it stays an ordinary OBJECT.
      assertSame(FieldType.OBJECT, doc.getField("plain").getType());
      // Nodes built from wrappers are still children of the top document.
      assertSame(doc, doc.getField("eo").getParent());

      // Untyped numbers: only Long keeps its own type; relaxed (preferInt) reads small integers as Integer.
      JsonDocument untyped = new ShellJsonParser().parseDocumentSimple("{a: 1, b: 3000000000, c: 1.5}", false);
      // parseDocumentSimple gives a whole number such as 1 as the double 1.0. A value above the
      // int range, such as b, is still typed NUMBER_LONG.
      assertField(untyped, "a", FieldType.NUMBER, 1.0);
      assertField(untyped, "b", FieldType.NUMBER_LONG, 3000000000L);
      // With the first flag set, the same 1 comes back as Integer 1 but keeps the NUMBER type, not
      // NUMBER_INT.
      assertField(new ShellJsonParser().parseDocumentFlags("{a: 1}", true, false), "a", FieldType.NUMBER, 1);
    }

  @Test
  void listsArraysAndPositions() throws JsonParseException
    {
      ShellJsonParser parser = new ShellJsonParser();
      // A document list may be bracketed, bare and comma separated, or spread over several lines.
      // Values are untyped here, so b reads as 2.0.
      for (String text : new String[] { "[{a:1},{b:2}]", "{a:1},{b:2}", "[\n{a:1},\n{b:2}]" })
        {
          List docs = parser.parseDocumentList(text, false);
          assertEquals(2, docs.size(), text);
          assertEquals(2.0, ((JsonDocument) docs.get(1)).getField("b").getValue());
        }
      // Starting at offset 7, the '{' of the second document, the parse returns 12, the offset
      // just past its '}' (the ']' itself), paired with that document.
      Pair at = parser.parseDocumentAt("[{a:1},{b:2}]", 7, false);
      assertEquals(12, at.getFirst());
      assertEquals(2.0, ((JsonDocument) at.getSecond()).getField("b").getValue());
      // One past the ']' that ends the list: no document, and the text's length.
      assertEquals(new Pair(13, null), parser.parseDocumentAt("[{a:1},{b:2}]", 13, false));
      // An unclosed document gives -1 as the end offset.
      assertEquals(-1, parser.parseDocumentAt("[{a:1},{b:", 7, false).getFirst());
      // A list ends with the documents read before an empty list, a trailing separator or an unclosed document.
      assertEquals(List.of(), parser.parseDocumentList("[ ]", false));
      assertEquals(1, parser.parseDocumentList("{a:1}, ", false).size());
      assertEquals(1, parser.parseDocumentList("[{a:1},{b:", false).size());
      // Offset 4 is the '[' after "x = ". The returned node takes the given name, here "items".
      ArrayNode arr = parser.parseArrayAt("x = [1, 'a']", 4, "items", false);
      assertEquals("items", arr.getName());
      assertEquals(2, arr.getItems().size());
      // An unclosed array gives null rather than throwing.
      assertNull(parser.parseArrayAt("[1, 2", 0, "a", false));
      Pair pair = parser.parseArrayPairAt("[[1], 2]", 0, false);
      // 8 is the full length of "[[1], 2]", so the inner brackets must balance before the outer
      // ']' ends the array.
      assertEquals(8, pair.getFirst());
      assertEquals(-1, parser.parseArrayPairAt("[1,", 0, false).getFirst());
      // Spaces and newlines around the array are allowed. A lone document gives false, while
      // unbalanced brackets throw with a position.
      assertTrue(parser.validateArray(" [ {a:1} ]\n "));
      assertFalse(parser.validateArray("{a:1}"));
      assertError("Expecting a closing ']'", 4, 2, 1, () -> parser.validateArray("[{}"));
      assertError("Expecting an opening '['", 0, 1, 1, () -> parser.validateArray("{}]"));
    }

  @Test
  void hashtagsInlinedOrKeptByName() throws JsonParseException
    {
      // Puts a hashtag definition into the map held by AppProperties.getInstance() before the
      // parser is created.
      AppProperties.getInstance().getHashtagDefinitions().put("owner", "{ name: 'ann', age: NumberInt(3) }");
      ShellJsonParser parser = new ShellJsonParser();
      // With the third argument true, #owner is replaced by its definition, and the pair's first
      // element lists the tags that were used.
      Pair inlined = parser.parseWithHashtags("{ o: #owner, x: 1 }", false, true);
      assertEquals(Set.of("#owner"), inlined.getFirst());
      // The inlined document takes the key it was placed under as its name, so its children's
      // paths start with "o.".
      DocumentNode owner = (DocumentNode) ((JsonDocument) inlined.getSecond()).getField("o");
      assertEquals("o", owner.getName());
      assertEquals("ann", owner.getField("name").getValue());
      assertEquals("o.age", owner.getField("age").getFullPathName());
      // With inlining off, the tag is kept as the literal string "#owner".
      assertField((JsonDocument) parser.parseWithHashtags("{ o: #owner }", false, false).getSecond(), "o", FieldType.STRING, "#owner");
      // An unknown tag fails at its '#', offset 5. parseDocumentSimple appends the tag to the
      // message; parseWithHashtags does not.
      assertError("Unrecognized / incorrect hashtag - #nope", 5, 1, 6, () -> parser.parseDocumentSimple("{ a: #nope }", false));
      assertError("Unrecognized / incorrect hashtag", 5, 1, 6, () -> parser.parseWithHashtags("{ a: #nope }", false, false));
    }

  @Test
  void timestampsDatesAndScannerEntryPoints() throws JsonParseException
    {
      assertEquals(new BsonTimestamp(5, 1), ShellJsonParser.parseTimestamp("Timestamp(5, 1)"));
      // With one argument, Timestamp sets the increment to 0. A first argument of 4294967295, or a
      // third argument, gives null rather than an exception.
      assertEquals(new BsonTimestamp(7, 0), ShellJsonParser.parseTimestamp("Timestamp(7)"));
      assertEquals(new BsonTimestamp(6, 2), ShellJsonParser.parseTimestamp("Timestamp({ t: 6, i: 2 })"));
      assertNull(ShellJsonParser.parseTimestamp("Timestamp(4294967295, 1)"));
      assertNull(ShellJsonParser.parseTimestamp("Timestamp(1, 2, 3)"));
      // The '}' inside the quoted string does not count toward balancing the braces. A missing ')'
      // or a null input is invalid.
      assertTrue(t3.utils.lexer.JsonScanner.isValid(" function (a) { if (a) { return '}'; } } "));
      assertFalse(t3.utils.lexer.JsonScanner.isValid("function (a { }"));
      assertFalse(t3.utils.lexer.JsonScanner.isValid(null));
      // parseInstant accepts epoch millis, a date with minutes and no zone read as UTC, an offset,
      // and an offset followed by a bracketed zone id. Free text such as "yesterday" gives null.
      assertEquals(Instant.ofEpochMilli(1000), t3.utils.lexer.JsonScanner.parseInstant("1000"));
      assertEquals(Instant.parse("2020-01-02T03:04:00Z"), t3.utils.lexer.JsonScanner.parseInstant("2020-01-02 03:04"));
      assertEquals(Instant.parse("2020-01-02T02:04:05Z"), t3.utils.lexer.JsonScanner.parseInstant("2020-01-02T03:04:05+01:00"));
      assertEquals(Instant.parse("2020-01-02T02:04:05Z"), t3.utils.lexer.JsonScanner.parseInstant("2020-01-02T03:04:05+01:00[Europe/Paris]"));
      assertNull(t3.utils.lexer.JsonScanner.parseInstant("yesterday"));
      // parseISODate needs the 'T' separator; a value without a zone is read as UTC. The space
      // separated form gives null.
      assertEquals(Date.from(Instant.parse("2020-01-02T03:04:05Z")), t3.utils.lexer.JsonScanner.parseISODate("ISODate(\"2020-01-02T03:04:05\")"));
      assertNull(t3.utils.lexer.JsonScanner.parseISODate("ISODate(\"2020-01-02 03:04\")"));
      // parse unescapes \" and \n but keeps the backslash of an unknown escape such as \q. A lone
      // trailing backslash throws.
      assertEquals("a\"b\n\\q", new t3.utils.lexer.JsonScanner().parse("a\\\"b\\n\\q"));
      assertThrows(JsonParseException.class, () -> new t3.utils.lexer.JsonScanner().parse("a\\"));
    }

  @Test
  void malformedInputIsReportedWherePositioned()
    {
      // Each call must throw a JsonParseException whose message, zero-based offset, line and
      // column match exactly. Moving the point where scanning stops changes these expectations.
      ShellJsonParser parser = new ShellJsonParser();
      // The missing comma is reported at offset 7, inside the second document.
      assertError("Missing comma ',' between the documents.", 7, 1, 7, () -> parser.parseDocumentList("{a:1} {b:2}", false));
      // The text ends right after '+', so the error sits at offset 9, the end of the text.
      assertError("Illegal string marker", 9, 1, 10, () -> parser.parseDocumentSimple("{a: 'x' +", false));
      // Input that ends early, or lacks an argument, is reported where it stops.
      assertError("Invalid timestamp document parameter. Expecting 2 field document parameter for Timestamp", 20, 1, 21,
          () -> parser.parseDocumentSimple("{a: Timestamp({t: 6})}", false));
      assertError("Expecting a ')' for  Timestamp", 26, 1, 27, () -> parser.parseDocumentSimple("{a: Timestamp({t: 6, i: 1}", false));
      assertError("DBRef needs 2 or 3 arguments", 15, 1, 16, () -> parser.parseDocumentSimple("{a: DBRef(\"c\", )}", false));
      assertError("Missing comma after first argument of Code", 14, 1, 15, () -> parser.parseDocumentSimple("{a: Code(\"x=1\"", false));
      assertError("Second argument of Code must be a document", 13, 1, 14, () -> parser.parseDocumentSimple("{a: Code(\"x\",", false));
      assertError("Missing closing ')' of Code", 20, 1, 21, () -> parser.parseDocumentSimple("{a: Code(\"x\", {b: 1}", false));
      assertError("Missing closing ')' of CodeWScope", 28, 1, 29, () -> parser.parseDocumentSimple("{a: CodeWScope(function(){},", false));
      assertError("Extra comma", 5, 1, 6, () -> parser.parseDocumentSimple("{a:1,,b:2}", false));
      assertError("Extra comma", 7, 2, 2, () -> parser.parseDocumentSimple("{a:[1\n,,2]}", false));
      assertError("Key without a value detected", 3, 1, 4, () -> parser.parseDocumentSimple("{a:}", false));
      // A colon with no value and a key with no colon give different messages.
      assertError("Detected key without value", 3, 1, 4, () -> parser.parseDocumentSimple("{a}", false));
      assertError("Field names in dot notation need to be in quotes", 5, 1, 6, () -> parser.parseDocumentSimple("{a.b: 1}", false));
      assertError("Orphan character detected", 7, 2, 2, () -> parser.parseDocumentSimple("{a:1}\n x", false));
      // Bad constructor arguments are reported at the argument; offset 13 is the quote that opens
      // "xyz".
      assertError("Illegal ObjectId: argument must be a 24 character hexadecimal string", 13, 1, 14,
          () -> parser.parseDocumentSimple("{a: ObjectId(\"xyz\")}", false));
      // UUID and JUUID errors also point at the opening quote. The JUUID string has the right
      // length but contains non-hex characters.
      assertError("UUID must be 32-digit hex", 9, 1, 10, () -> parser.parseDocumentSimple("{a: UUID(\"0102\")}", false));
      assertError("JUUID must be 32-digit hex", 10, 1, 11, () -> parser.parseDocumentSimple("{a: JUUID(\"" + UUID.replace('0', 'x') + "\")}", false));
      assertError("Blank json input, please insert proper json", -1, 1, 0, () -> parser.parseDocumentSimple(" \n ", false));
      // Offset 4 is the end of the text, where the '}' is missing.
      assertError("Expecting a closing '}'", 4, 1, 5, () -> parser.parseDocumentSimple("{a:1", false));
      // The error is at the 'b' that follows the value, offset 6.
      assertError("Unexpected character (missing a comma?)", 6, 1, 7, () -> parser.parseDocumentSimple("{a: 1 b: 2}", false));
      // After a regex literal with options, a newline before the next key does not replace the
      // comma.
      assertError("Unexpected character (missing a comma?)", 10, 2, 2, () -> parser.parseDocumentSimple("{a: /x/i\n b: 2}", false));
      // The bad $oid value is reported at the wrapper's closing '}', offset 14.
      assertError("Invalid $oid value", 14, 1, 15, () -> parser.parseDocumentSimple("{a: {$oid: 'x'}}", false));
      // An invalid pattern reports the java.util.regex description at the start of the literal,
      // offset 4.
      assertError("The provided pattern is not valid: Unclosed group", 4, 1, 5, () -> parser.parseDocumentSimple("{a: /(/}", false));
    }

  @Test
  void encodedDocumentsParseBackToTheSameValues() throws JsonParseException
    {
      // The original holds every value type the encoder writes. It includes the double 2.0, which
      // must come back as a Double and not an Integer, a string with a quote and a newline, a
      // null, and nested lists.
      Document original = new Document("oid", new ObjectId(OID)).append("date", new Date(123456789))
          .append("long", 5L).append("int", 7).append("dbl", 1.5).append("whole", 2.0).append("dec", Decimal128.parse("1.25"))
          .append("bin0", new Binary(new byte[] { 1, 2, 3 })).append("bin3", new Binary((byte) 3, BYTES))
          .append("bin4", new Binary((byte) 4, BYTES)).append("rx", new BsonRegularExpression("a/b", "i"))
          .append("ts", new BsonTimestamp(6, 2)).append("min", new MinKey()).append("max", new MaxKey())
          .append("sym", new Symbol("s")).append("code", new Code("x=1"))
          .append("cws", new CodeWithScope("function(){ return a; }", new Document("a", 1)))
          .append("ref", new DBRef("db", "coll", 3)).append("undef", new BsonUndefined()).append("nul", null)
          .append("bool", true).append("str", "q\"x\n").append("list", Arrays.asList(1, Arrays.asList("a"), new Document("m", 1)));
      String text = new JsonEncoder().encode(original).text;
      JsonDocument parsed = new ShellJsonParser().parseDocumentFull(text, false, true, true);
      // Document equality compares values with equals, so any Integer, Long or Double mix-up fails
      // here.
      assertEquals(original, DocumentConverter.toDocument(parsed));
      assertSame(FieldType.NUMBER_LONG, parsed.getField("long").getType());
      // The subtype 3 bytes come back in their written order, not reordered.
      assertArrayEquals(BYTES, ((Binary) parsed.getField("bin3").getValue()).getData());
    }

  static void assertError(String message, int position, int line, int column, org.junit.jupiter.api.function.Executable call)
    {
      JsonParseException e = assertThrows(JsonParseException.class, call);
      // All four values are compared as one list, so a failure shows every mismatch at once.
      assertEquals(List.of(message, position, line, column), List.of(e.getMessage(), e.getPosition(), e.getLine(), e.getColumn()));
    }
}
