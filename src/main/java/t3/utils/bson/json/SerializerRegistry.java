/*
 * Builds serializer contexts for the JSON writer. Each factory makes a new SerializerMap, sets a
 * Layout preset on it, registers one serializer per value class and returns that map as the
 * SerializerContext. The serializers for containers, DocumentNode, FieldNode, references and code
 * with scope are given the map in their constructor, so the context they receive is the one that
 * holds them. The factories vary the layout, whether DocumentNodeSerializer gets a withSpaces
 * flag, and which serializer class each type maps to. JsonEncoder.encode calls newShell on every
 * encode, so each encoding starts from fresh serializer objects.
 */
package t3.utils.bson.json;

import com.mongodb.DBRef;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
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

import t3.utils.bson.json.config.Layout;
import t3.utils.bson.json.config.SerializerPresets;
import t3.utils.document.ArrayNode;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldNode;
import t3.utils.document.JsonDocument;
import t3.utils.document.ArrayDocument;

public abstract class SerializerRegistry
{
	/**
	 * Uses the standard layout with spaces off, giving the same mapping as newDefault(false).
	 */
	public static SerializerContext newDefault()
	{
		return create(SerializerPresets.standard(), false);
	}
	
	/**
	 * withSpaces reaches only DocumentNodeSerializer; every other entry is the same as in the
	 * no-argument form.
	 */
	public static SerializerContext newDefault(boolean withSpaces)
	{
		return create(SerializerPresets.standard(), withSpaces);
	}
	
	/**
	 * Accepts any layout but keeps spaces off and the create mapping, so only the layout differs
	 * from newDefault().
	 */
	public static SerializerContext newFor(Layout layout)
	{
		return create(layout, false);
	}
	
	/**
	 * Each call builds a new map and new serializer objects. Contexts from separate calls share no
	 * serializer instances, and changing one map's entries does not reach another.
	 */
	public static SerializerContext create(Layout layout, boolean withSpaces)
	{
		SerializerMap map = new SerializerMap();
		
		// The layout is set before any serializer is constructed with the map.
		map.setLayout(layout);
		
		map.put(List.class, new ListSerializer(map));
		map.put(Map.class, new MapSerializer(map));
		map.put(ArrayDocument.class, new ArrayDocumentSerializer(map));
		map.put(JsonDocument.class, new JsonDocumentSerializer(map));
		map.put(ArrayNode.class, new ArrayNodeSerializer(map));
		map.put(DocumentNode.class, new DocumentNodeSerializer(map, withSpaces));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		// DBRef and BsonDbPointer each get their own ExtendedDbRefSerializer instance. The same
		// pairing of two driver types to one serializer class repeats for the regex, timestamp and
		// code-with-scope types.
		map.put(DBRef.class, new ExtendedDbRefSerializer(map));
		map.put(BsonDbPointer.class, new ExtendedDbRefSerializer(map));
		map.put(ObjectId.class, new ObjectIdSerializer());
		map.put(Pattern.class, new RegexSerializer());
		map.put(BsonRegularExpression.class, new RegexSerializer());
		map.put(Date.class, new DateSerializer());
		map.put(BSONTimestamp.class, new ExtendedTimestampSerializer());
		map.put(BsonTimestamp.class, new ExtendedTimestampSerializer());
		map.put(Binary.class, new BinarySerializer());
		// byte[] is registered separately from Binary, so raw byte arrays and Binary wrappers each
		// have a BinarySerializer.
		map.put(byte[].class, new BinarySerializer());
		map.put(MaxKey.class, new MaxKeySerializer());
		map.put(MinKey.class, new MinKeySerializer());
		map.put(Symbol.class, new SymbolValueSerializer());
		map.put(Decimal128.class, new Decimal128Serializer());
		// Integer uses NumberIntSerializer, so a value of 7 is written as NumberInt(7); Long and
		// Double keep their own serializers.
		map.put(Integer.class, new NumberIntSerializer());
		map.put(Long.class, new LongSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new CodeSerializer());
		// The code-with-scope serializers are given the map, while the plain Code serializer is
		// built without it.
		map.put(CodeWScope.class, new CodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new CodeWithScopeSerializer(map));
		map.put(Double.class, new DoubleSerializer());
		map.put(Float.class, new FloatSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		map.put(BsonUndefined.class, new UndefinedSerializer());
		
		return map;
	}

	/**
	 * Uses the standard layout with spaces turned off.
	 */
	public static SerializerContext newStrict()
	{
		// Delegates to createStrict, so the strict entries live in one place for both entry
		// points.
		return createStrict(SerializerPresets.standard(), false);
	}
	
	/**
	 * Keeps the same container, DBRef, ObjectId, regex, date, symbol, Long, String and
	 * floating-point entries as create. Timestamps, binary, MinKey, MaxKey, Decimal128, Integer,
	 * Code and code-with-scope switch to TimestampSerializer, the Legacy classes and
	 * RelaxedCodeSerializer.
	 */
	public static SerializerContext createStrict(Layout layout, boolean withSpaces)
	{
		SerializerMap map = new SerializerMap();
		
		map.setLayout(layout);
		
		map.put(List.class, new ListSerializer(map));
		map.put(Map.class, new MapSerializer(map));
		map.put(ArrayDocument.class, new ArrayDocumentSerializer(map));
		map.put(JsonDocument.class, new JsonDocumentSerializer(map));
		map.put(ArrayNode.class, new ArrayNodeSerializer(map));
		map.put(DocumentNode.class, new DocumentNodeSerializer(map, withSpaces));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		map.put(DBRef.class, new ExtendedDbRefSerializer(map));
		map.put(BsonDbPointer.class, new ExtendedDbRefSerializer(map));
		map.put(ObjectId.class, new ObjectIdSerializer());
		map.put(Pattern.class, new RegexSerializer());
		map.put(BsonRegularExpression.class, new RegexSerializer());
		map.put(Date.class, new DateSerializer());
		// With TimestampSerializer, a time of 5 and an increment of 1 are written as Timestamp({
		// t: 5, i: 1 }).
		map.put(BSONTimestamp.class, new TimestampSerializer());
		map.put(BsonTimestamp.class, new TimestampSerializer());
		map.put(Binary.class, new LegacyBinarySerializer());
		map.put(byte[].class, new LegacyBinarySerializer());
		map.put(MaxKey.class, new LegacyMaxKeySerializer());
		map.put(MinKey.class, new LegacyMinKeySerializer());
		map.put(Symbol.class, new SymbolValueSerializer());
		map.put(Decimal128.class, new LegacyDecimal128Serializer());
		// Integer gets LegacyIntegerSerializer here instead of NumberInt formatting, as in
		// newLegacy(true) and newMixedLegacy.
		map.put(Integer.class, new LegacyIntegerSerializer());
		map.put(Long.class, new LongSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new RelaxedCodeSerializer());
		map.put(CodeWScope.class, new LegacyCodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new LegacyCodeWithScopeSerializer(map));
		map.put(Double.class, new DoubleSerializer());
		map.put(Float.class, new FloatSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		map.put(BsonUndefined.class, new UndefinedSerializer());
		
		return map;
	}

	/**
	 * Always uses the standard preset and builds DocumentNodeSerializer with the single-argument
	 * constructor instead of passing a withSpaces flag.
	 */
	public static SerializerContext newRelaxed()
	{
		SerializerMap map = new SerializerMap();
		
		Layout layout = SerializerPresets.standard();
		map.setLayout(layout);
		
		map.put(List.class, new ListSerializer(map));
		map.put(ArrayDocument.class, new ArrayDocumentSerializer(map));
		map.put(Map.class, new MapSerializer(map));
		map.put(JsonDocument.class, new JsonDocumentSerializer(map));
		map.put(ArrayNode.class, new ArrayNodeSerializer(map));
		map.put(DocumentNode.class, new DocumentNodeSerializer(map));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		map.put(DBRef.class, new ExtendedDbRefSerializer(map));
		map.put(BsonDbPointer.class, new ExtendedDbRefSerializer(map));
		map.put(ObjectId.class, new ObjectIdSerializer());
		map.put(Pattern.class, new RegexSerializer());
		map.put(BsonRegularExpression.class, new RegexSerializer());
		map.put(Date.class, new DateSerializer());
		map.put(BSONTimestamp.class, new ExtendedTimestampSerializer());
		map.put(BsonTimestamp.class, new ExtendedTimestampSerializer());
		map.put(Binary.class, new BinarySerializer());
		map.put(byte[].class, new BinarySerializer());
		map.put(MaxKey.class, new MaxKeySerializer());
		map.put(MinKey.class, new MinKeySerializer());
		map.put(Symbol.class, new SymbolValueSerializer());
		// The legacy decimal serializer is used even though the layout is the standard one.
		map.put(Decimal128.class, new LegacyDecimal128Serializer());
		map.put(Integer.class, new BooleanSerializer());
		map.put(Long.class, new BooleanSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new CodeSerializer());
		map.put(CodeWScope.class, new CodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new CodeWithScopeSerializer(map));
		map.put(Double.class, new DoubleSerializer());
		map.put(Float.class, new FloatSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		map.put(BsonUndefined.class, new UndefinedSerializer());
		
		return map;
	}

	/**
	 * The typedIntegers flag chooses only the Integer serializer here; DocumentNode output does not
	 * depend on it.
	 */
	public static SerializerContext newLegacy(boolean typedIntegers)
	{
		// Uses the legacy layout. The Legacy classes serve every container except FieldNode, plus
		// ObjectId, regex, dates, timestamps, binary, MinKey, MaxKey, Decimal128, code and
		// undefined.
		SerializerMap map = new SerializerMap();
		
		Layout layout = SerializerPresets.legacy();
		map.setLayout(layout);
		
		map.put(Map.class, new LegacyMapSerializer(map));
		map.put(List.class, new LegacyListSerializer(map));
		map.put(ArrayDocument.class, new LegacyArrayDocumentSerializer(map));
		map.put(JsonDocument.class, new LegacyJsonDocumentSerializer(map));
		map.put(ArrayNode.class, new LegacyArrayNodeSerializer(map));
		map.put(DocumentNode.class, new LegacyDocumentNodeSerializer(map));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		// References use the plain DbRefSerializer. A pointer with namespace "shop.orders" is
		// written with $ref "orders" and $db "shop", and a DBRef without a database name omits
		// $db.
		map.put(DBRef.class, new DbRefSerializer(map));
		map.put(BsonDbPointer.class, new DbRefSerializer(map));
		map.put(ObjectId.class, new LegacyObjectIdSerializer());
		map.put(Pattern.class, new LegacyRegexSerializer());
		map.put(BsonRegularExpression.class, new LegacyRegexSerializer());
		map.put(Date.class, new LegacyDateSerializer());
		map.put(BSONTimestamp.class, new LegacyTimestampSerializer());
		map.put(BsonTimestamp.class, new LegacyTimestampSerializer());
		map.put(Binary.class, new LegacyBinarySerializer());
		map.put(byte[].class, new LegacyBinarySerializer());
		map.put(MaxKey.class, new LegacyMaxKeySerializer());
		map.put(MinKey.class, new LegacyMinKeySerializer());
		// Only this factory registers SymbolSerializer, which writes the symbol's text as an
		// escaped, double-quoted string; the other factories use SymbolValueSerializer.
		map.put(Symbol.class, new SymbolSerializer());
		map.put(Decimal128.class, new LegacyDecimal128Serializer());
		map.put(Long.class, new LongSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new LegacyCodeSerializer());
		map.put(CodeWScope.class, new LegacyCodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new LegacyCodeWithScopeSerializer(map));
		// With typedIntegers true, Integer uses LegacyIntegerSerializer; otherwise it uses
		// BooleanSerializer.
		if (typedIntegers)
			map.put(Integer.class, new LegacyIntegerSerializer());
		else
			map.put(Integer.class, new BooleanSerializer());
		map.put(Double.class, new BooleanSerializer());
		map.put(Float.class, new BooleanSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		map.put(BsonUndefined.class, new LegacyUndefinedSerializer());
		
		return map;
	}
	
	/**
	 * Uses the standard layout, with dates, timestamps and symbols built with a quote string on
	 * both sides. ObjectId goes to StringSerializer, and binary, Decimal128 and Double go to
	 * ByteTransform, QuotedDecimal128Serializer and QuotedDoubleSerializer, which appear in no
	 * other factory.
	 */
	public static SerializerContext newQuotedJson()
	{
		SerializerMap map = new SerializerMap();
		
		Layout layout = SerializerPresets.standard();
		map.setLayout(layout);
		
		// One quote string feeds every quoted constructor below, so changing it changes Date, both
		// timestamp types and Symbol together.
		String quote = "\"";
		
		map.put(List.class, new ListSerializer(map));
		map.put(ArrayDocument.class, new ArrayDocumentSerializer(map));
		map.put(Map.class, new MapSerializer(map));
		map.put(JsonDocument.class, new JsonDocumentSerializer(map));
		map.put(ArrayNode.class, new ArrayNodeSerializer(map));
		map.put(DocumentNode.class, new DocumentNodeSerializer(map));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		// Unlike the other factories, the two reference types get different classes here: DBRef is
		// written by DbRefSerializer and BsonDbPointer by ExtendedDbRefSerializer.
		map.put(DBRef.class, new DbRefSerializer(map));
		map.put(BsonDbPointer.class, new ExtendedDbRefSerializer(map));
		map.put(ObjectId.class, new StringSerializer());
		map.put(Pattern.class, new LegacyRegexSerializer());
		map.put(BsonRegularExpression.class, new LegacyRegexSerializer());
		map.put(Date.class, new DateSerializer(quote, quote));
		// The timestamp serializers also receive true as a third argument, which only this factory
		// passes.
		map.put(BSONTimestamp.class, new ExtendedTimestampSerializer(quote, quote, true));
		map.put(BsonTimestamp.class, new ExtendedTimestampSerializer(quote, quote, true));
		map.put(Binary.class, new ByteTransform());
		map.put(byte[].class, new ByteTransform());
		map.put(MaxKey.class, new LegacyMaxKeySerializer());
		map.put(MinKey.class, new LegacyMinKeySerializer());
		map.put(Symbol.class, new SymbolValueSerializer(quote, quote));
		map.put(Decimal128.class, new QuotedDecimal128Serializer());
		map.put(Integer.class, new BooleanSerializer());
		map.put(Long.class, new BooleanSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new LegacyCodeSerializer());
		map.put(CodeWScope.class, new LegacyCodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new LegacyCodeWithScopeSerializer(map));
		map.put(Double.class, new QuotedDoubleSerializer());
		map.put(Float.class, new FloatSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		// BsonUndefined gets the "null" string as its constructor argument; the other factories
		// use the no-argument UndefinedSerializer or LegacyUndefinedSerializer.
		map.put(BsonUndefined.class, new UndefinedSerializer("null"));
		
		return map;
	}

	public static SerializerContext newShell()
	{
		// The value entries match create() one for one. Only Map, List, ArrayDocument,
		// JsonDocument, ArrayNode and DocumentNode switch to their Legacy classes.
		SerializerMap map = new SerializerMap();
		
		// The legacy layout is paired with mostly extended value serializers here.
		Layout layout = SerializerPresets.legacy();
		map.setLayout(layout);
		
		map.put(Map.class, new LegacyMapSerializer(map));
		map.put(List.class, new LegacyListSerializer(map));
		map.put(ArrayDocument.class, new LegacyArrayDocumentSerializer(map));
		map.put(JsonDocument.class, new LegacyJsonDocumentSerializer(map));
		map.put(ArrayNode.class, new LegacyArrayNodeSerializer(map));
		map.put(DocumentNode.class, new LegacyDocumentNodeSerializer(map));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		map.put(DBRef.class, new ExtendedDbRefSerializer(map));
		map.put(BsonDbPointer.class, new ExtendedDbRefSerializer(map));
		map.put(ObjectId.class, new ObjectIdSerializer());
		map.put(Pattern.class, new RegexSerializer());
		map.put(BsonRegularExpression.class, new RegexSerializer());
		map.put(Date.class, new DateSerializer());
		map.put(BSONTimestamp.class, new ExtendedTimestampSerializer());
		map.put(BsonTimestamp.class, new ExtendedTimestampSerializer());
		map.put(Binary.class, new BinarySerializer());
		map.put(byte[].class, new BinarySerializer());
		map.put(MaxKey.class, new MaxKeySerializer());
		map.put(MinKey.class, new MinKeySerializer());
		map.put(Symbol.class, new SymbolValueSerializer());
		map.put(Decimal128.class, new Decimal128Serializer());
		// Integers are written as NumberInt(n) here, and this is the context JsonEncoder uses for
		// its output.
		map.put(Integer.class, new NumberIntSerializer());
		map.put(Long.class, new LongSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new CodeSerializer());
		map.put(CodeWScope.class, new CodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new CodeWithScopeSerializer(map));
		map.put(Double.class, new DoubleSerializer());
		map.put(Float.class, new FloatSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		map.put(BsonUndefined.class, new UndefinedSerializer());
		
		return map;
	}

	public static SerializerContext newMixedLegacy()
	{
		// Matches newLegacy(true) except for Map, DocumentNode, Binary, byte[], Symbol and Code.
		// These use MapSerializer, DocumentNodeSerializer, BinarySerializer, SymbolValueSerializer
		// and RelaxedCodeSerializer instead.
		SerializerMap map = new SerializerMap();
		
		Layout layout = SerializerPresets.legacy();
		map.setLayout(layout);
		
		// Map and DocumentNode use the non-legacy classes, while List, ArrayDocument, JsonDocument
		// and ArrayNode stay legacy, so containers in this context are handled by two serializer
		// families.
		map.put(Map.class, new MapSerializer(map));
		map.put(List.class, new LegacyListSerializer(map));
		map.put(ArrayDocument.class, new LegacyArrayDocumentSerializer(map));
		map.put(JsonDocument.class, new LegacyJsonDocumentSerializer(map));
		map.put(ArrayNode.class, new LegacyArrayNodeSerializer(map));
		map.put(DocumentNode.class, new DocumentNodeSerializer(map));
		map.put(FieldNode.class, new FieldNodeSerializer(map));
		map.put(DBRef.class, new DbRefSerializer(map));
		map.put(BsonDbPointer.class, new DbRefSerializer(map));
		map.put(ObjectId.class, new LegacyObjectIdSerializer());
		map.put(Pattern.class, new LegacyRegexSerializer());
		map.put(BsonRegularExpression.class, new LegacyRegexSerializer());
		map.put(Date.class, new LegacyDateSerializer());
		map.put(BSONTimestamp.class, new LegacyTimestampSerializer());
		map.put(BsonTimestamp.class, new LegacyTimestampSerializer());
		map.put(Binary.class, new BinarySerializer());
		map.put(byte[].class, new BinarySerializer());
		map.put(MaxKey.class, new LegacyMaxKeySerializer());
		map.put(MinKey.class, new LegacyMinKeySerializer());
		map.put(Symbol.class, new SymbolValueSerializer());
		map.put(Decimal128.class, new LegacyDecimal128Serializer());
		map.put(Long.class, new LongSerializer());
		map.put(String.class, new StringSerializer());
		map.put(Code.class, new RelaxedCodeSerializer());
		map.put(CodeWScope.class, new LegacyCodeWithScopeSerializer(map));
		map.put(CodeWithScope.class, new LegacyCodeWithScopeSerializer(map));
		// Integer is always LegacyIntegerSerializer here, with no flag as there is in newLegacy.
		map.put(Integer.class, new LegacyIntegerSerializer());
		map.put(Double.class, new BooleanSerializer());
		map.put(Float.class, new BooleanSerializer());
		map.put(Boolean.class, new BooleanSerializer());
		map.put(BsonUndefined.class, new LegacyUndefinedSerializer());
		
		return map;
	}
}
