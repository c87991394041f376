/*
 * Enumerates field types, each with an optional display description and an optional value token.
 * It maps types to and from descriptions, value tokens, numeric Mongo type IDs and a map form. A
 * static initialiser builds two sorted lookups once, at class load: the selectable types ordered
 * by description, and the list of all non-null value tokens in natural string order. Lookups scan
 * values() in declaration order, so the first matching constant wins.
 */
package t3.utils.document;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.Describable;
import t3.utils.gui.editor.model.common.values.MapConvertible;

public enum FieldType implements Describable, MapConvertible {
    NULL("Null", "null"),
    OBJECT_ID("ObjectId", "ObjectId"),
    DBREF("Reference", "DBRef"),
    OBJECT("Object"),
    ARRAY("Array"),
    STRING("String"),
    NUMBER("Double"),
    NUMBER_INT("Int32", "NumberInt"),
    NUMBER_LONG("Int64", "NumberLong"),
    NUMBER_DECIMAL("Decimal128", "NumberDecimal"),
    BOOLEAN("Bool"),
    DATE("Date", "Date"),
    TIMESTAMP("Timestamp", "Timestamp"),
    CODE("Code"),
    CODE_WITH_SCOPE("Code (with scope)"),
    REGEX("RegEx"),
    BINARY("Binary", "BinData"),
    HEXADECIMAL("HexaDecimal", "HexData"),
    SYMBOL("Symbol", "Symbol"),
    MIN_KEY("Min key", "MinKey"),
    MAX_KEY("Max key", "MaxKey"),
    MIN_KEY_BRACE("MinKey()", "MinKey()"),
    MAX_KEY_BRACE("MaxKey()", "MaxKey()"),
    UNDEFINED("Undefined", "undefined"),
    ISODATE("ISO Date", "ISODate"),
    LUUID("LUUID", "LUUID"),
    CSUUID("CSUUID", "CSUUID"),
    JUUID("JUUID", "JUUID"),
    PYUUID("PYUUID", "PYUUID"),
    UUID("UUID", "UUID"),
    NAN("nan", "nan"),
    INFINITY("infinity", "infinity"),
    PLUS_INFINITY("+infinity", "+infinity"),
    MINUS_INFINITY("-infinity", "-infinity"),
    FUNCTION("function", "function"),
    CODEWSCOPE("CodeWScope", "CodeWScope"),

    TRUE("true", "true"),
    FALSE("false", "false"),

    UNKNOWN("Unknown"),
    MIXED("Mixed"),

    DOCUMENT("Document"),
    COLLECTION("Collection"),
    TIMESERIES_COLLECTION("CollectionTimeseries"),
    CLUSTERED_COLLECTION("CollectionClustered"),

    MULTIPLE("..."),

    /**
     * Special case - represents a BSON document within an array
     */
    ARRAY_DOCUMENT,

    /**
     * Special case, represents all text fields
     */
    ALL_TEXT_FIELDS;

    /**
     * Display text returned by getDescription and toString and matched by fromString; it is null
     * only for constants built with the no-argument constructor.
     */
    private final String description;
    /**
     * Token matched by fromValue and collected into fieldTypes; it is null for constants given
     * only a description, such as STRING.
     */
    private final String value;
    /**
     * Types offered for selection, sorted by description in the static block, so "Array" comes
     * before "Binary" and "Bool".
     */
    private static FieldType[] selectableTypes;

    /**
     * Raw list of every non-null value token, sorted by case-sensitive natural String order, so
     * "+infinity" comes first and "BinData" comes before "null".
     */
    private static List fieldTypes;

    static {
        selectableTypes =  new FieldType[] {
                STRING,
                ARRAY,
                BINARY,
                BOOLEAN,
                CODE,
                CODE_WITH_SCOPE,
                DATE,
                DBREF,
                NULL,
                NUMBER,
                NUMBER_INT,
                NUMBER_LONG,
                NUMBER_DECIMAL,
                OBJECT,
                OBJECT_ID,
                REGEX,
                SYMBOL,
                TIMESTAMP,
                MIN_KEY,
                MAX_KEY,
                UNDEFINED
            };

        // Sort the field types by description
        Arrays.sort(selectableTypes, Comparator.comparing(FieldType::getDescription));

        // Initialize the field types
        fieldTypes = new ArrayList();
        // getEnumConstants yields the constants in declaration order; the sort after the loop then
        // reorders the collected tokens.
        for (FieldType e : FieldType.class.getEnumConstants()) {
            // Constants without a value token, such as OBJECT or ARRAY_DOCUMENT, are left out of
            // the list.
            if (null != e.value) {
                fieldTypes.add(e.value);
            }
        }

        // Sort them
        Collections.sort(fieldTypes);

    }

    private FieldType(String description) {
        this.description = description;
        this.value = null;
    }

    private FieldType(String description, String value) {
        this.description = description;
        this.value = value;
    }
    /**
     * Used by ARRAY_DOCUMENT and ALL_TEXT_FIELDS, which have neither a description nor a value, so
     * toString shows "(unknown)" for them.
     */
    private FieldType() {
        this.description = null;
        this.value = null;
    }

    /**
     * Searches by description
     */
    public static FieldType fromString(String text) {
        // Null or empty input gives UNKNOWN; otherwise matching is exact and case-sensitive, so
        // "Double" yields NUMBER but "double" yields UNKNOWN.
        if (Strings.isNullOrEmpty(text)) {
            return UNKNOWN;
        }
        for (FieldType e : values()) {
            if (text.equals(e.description)) {
                return e;
            }
        }
        return UNKNOWN;
    }

    /**
     * Searches by value
     */
    public static FieldType fromValue(String text) {
        // Unlike fromString, an empty or failed lookup returns null rather than UNKNOWN;
        // "NumberInt" yields NUMBER_INT.
        if (Strings.isNullOrEmpty(text)) {
            return null;
        }
        for (FieldType e : values()) {
            if (text.equals(e.value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns the list built at class load itself, not a copy.
     */
    public static List fieldTypes() {
        return fieldTypes;
    }

    @Override
    public String toString() {
        return null != this.description ? this.description : "(unknown)";
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getValue() {
        return this.value;
    }

    public String toEnumString() {
        // Gives the enum's own name, such as NUMBER_INT, because toString is overridden to return
        // the description.
        return super.toString();
    }

    /**
     * Returns the Mongo specified integer ID of the BSON type
     */
    public int getMongoTypeId() {
        // Types not listed here, such as HEXADECIMAL or UUID, fall through to 0.
        switch(this) {
            case NULL: return 0x0a;
            case OBJECT_ID: return 0x07;
            case DBREF: return 0x0c;
            case OBJECT: return 0x03;
            case ARRAY: return 0x04;
            case STRING: return 0x02;
            case NUMBER: return 0x01;
            case NUMBER_INT: return 0x10;
            case NUMBER_LONG: return 0x12;
            case NUMBER_DECIMAL: return 0x13;
            case BOOLEAN: return 0x08;
            case DATE: return 0x09;
            case TIMESTAMP: return 0x11;
            case CODE: return 0x0d;
            case CODE_WITH_SCOPE: return 0x0f;
            case REGEX: return 0x0b;
            case BINARY: return 0x05;
            case SYMBOL: return 0x0e;
            case MIN_KEY: return -1;
            case MAX_KEY: return 127;
            case UNDEFINED: return 0x06;
        }
        return 0;
    }

    /**
     * Returns a FieldType instance from the given Mongo type ID
     */
    public static FieldType fromMongoTypeId(int id) {
        // Scans in declaration order, so an id of 0 returns HEXADECIMAL, the first constant that
        // falls through to 0; an id that matches no constant gives UNKNOWN.
        for(FieldType type : values()) {
            if(id == type.getMongoTypeId()) {
                return type;
            }
        }
        return FieldType.UNKNOWN;
    }

    /**
     * @return an array of possible field types for a record
     */
    public static FieldType[] getSelectableTypes() {
        return selectableTypes;
    }

    /**
     * Return whether the given BSON type is an editable type
     * @param type a field type
     * @return true if the type is editable
     */
    public static boolean isInPlaceEditable(FieldType type) {
        // A null type makes the switch throw NullPointerException; NULL, ARRAY, OBJECT, MIN_KEY,
        // MAX_KEY and UNDEFINED fall to the default and are not editable.
        switch(type) {
        case OBJECT_ID:
        case DBREF:
        case STRING:
        case NUMBER:
        case NUMBER_INT:
        case NUMBER_LONG:
        case NUMBER_DECIMAL:
        case BOOLEAN:
        case DATE:
        case TIMESTAMP:
        case CODE:
        case CODE_WITH_SCOPE:
        case REGEX:
        case BINARY:
        case SYMBOL:
            return true;
        default:
            return false;
        }
    }

    @Override
    public Map toMap() {
        // Map form with a fixed "type" marker and the constant name as "value", for example
        // {type=bsonFieldType, value=STRING}.
        Map map = new HashMap();
        map.put("type", "bsonFieldType");
        map.put("value", this.name());
        return map;
    }
}
