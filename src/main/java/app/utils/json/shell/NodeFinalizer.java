/*
 * Recognises a finished document whose keys all start with $ and, when its key set matches a known
 * extended-JSON form, replaces it with one FieldNode of the matching FieldType, keeping the
 * document's parent and name. The keys are sorted before matching, so their order in the input
 * doesn't matter. Any failure while building the value becomes a JsonParseException that names the
 * form.
 */
package app.utils.json.shell;

import com.mongodb.DBRef;

import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.document.DocumentNode;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.lexer.JsonParseException;
import t3.utils.support2.DocumentConverter;

/**
 * Turns a closed document whose keys are an extended-JSON form, such as { "$oid" : "..." }, into
 * the typed field it stands for. Any other document stays as it is.
 */
class NodeFinalizer {

    static FieldNode finalizeNode(DocumentNode document) throws JsonParseException {
        // A TreeMap sorts the keys, so { "$type" : ..., "$binary" : ... } and the reverse order
        // both give the form "$binary,$type".
        Map<String, FieldNode> fields = new TreeMap<>();
        for (FieldNode field : (List<FieldNode>) document.getFields()) {
            fields.put(field.getName(), field);
        }
        // A repeated key makes the map smaller than the field list, and a key without $ marks an
        // ordinary document; both are returned unchanged. An empty document passes this check but
        // then falls to the default case.
        if (fields.size() != document.getFields().size() || !fields.keySet().stream().allMatch(k -> k.startsWith("$"))) {
            return document;
        }
        String form = String.join(",", fields.keySet());
        FieldType type;
        Object value;
        try {
            switch (form) {
                case "$oid":
                    type = FieldType.OBJECT_ID;
                    value = new ObjectId(text(fields, "$oid"));
                    break;
                case "$date":
                    type = FieldType.DATE;
                    value = date(fields.get("$date").getValue());
                    break;
                case "$numberLong":
                    type = FieldType.NUMBER_LONG;
                    // Out-of-range text such as "9223372036854775808" makes parseLong throw, and
                    // that becomes a JsonParseException.
                    value = Long.parseLong(text(fields, "$numberLong"));
                    break;
                case "$numberInt":
                    type = FieldType.NUMBER_INT;
                    value = Integer.parseInt(text(fields, "$numberInt"));
                    break;
                case "$numberDecimal":
                    type = FieldType.NUMBER_DECIMAL;
                    value = Decimal128.parse(text(fields, "$numberDecimal"));
                    break;
                case "$binary,$type":
                    type = FieldType.BINARY;
                    // $type is read as hex and cut to a byte, so "80" gives 128 and then the byte
                    // -128; $binary must be standard Base64.
                    value = new Binary((byte) Integer.parseInt(text(fields, "$type"), 16), Base64.getDecoder().decode(text(fields, "$binary")));
                    break;
                case "$timestamp":
                    type = FieldType.TIMESTAMP;
                    // $timestamp must hold a nested document with numeric t and i; intValue
                    // truncates anything wider than an int.
                    DocumentNode ts = (DocumentNode) fields.get("$timestamp");
                    value = new BsonTimestamp(((Number) ts.getField("t").getValue()).intValue(), ((Number) ts.getField("i").getValue()).intValue());
                    break;
                case "$options,$regex":
                    type = FieldType.REGEX;
                    value = new BsonRegularExpression(text(fields, "$regex"), text(fields, "$options"));
                    break;
                case "$minKey":
                    type = FieldType.MIN_KEY;
                    value = new MinKey();
                    break;
                case "$maxKey":
                    type = FieldType.MAX_KEY;
                    value = new MaxKey();
                    break;
                case "$undefined":
                    type = FieldType.UNDEFINED;
                    value = new BsonUndefined();
                    break;
                case "$id,$ref":
                case "$db,$id,$ref":
                    type = FieldType.DBREF;
                    FieldNode id = fields.get("$id");
                    // A document $id is converted to a Document; any other $id keeps its plain
                    // value.
                    Object idValue = (id instanceof DocumentNode) ? DocumentConverter.toDocument((DocumentNode) id) : id.getValue();
                    // With $db, the three-argument DBRef takes the database name first.
                    value = fields.containsKey("$db") ? new DBRef(text(fields, "$db"), text(fields, "$ref"), idValue)
                        : new DBRef(text(fields, "$ref"), idValue);
                    break;
                case "$code":
                    type = FieldType.CODE;
                    value = new Code(text(fields, "$code"));
                    break;
                case "$code,$scope":
                    type = FieldType.CODE_WITH_SCOPE;
                    value = new CodeWithScope(text(fields, "$code"), DocumentConverter.toDocument((DocumentNode) fields.get("$scope")));
                    break;
                case "$symbol":
                    type = FieldType.SYMBOL;
                    value = new Symbol(text(fields, "$symbol"));
                    break;
                // Any other key set, such as a misspelled form, leaves the document as it is.
                default:
                    return document;
            }
        } catch (RuntimeException e) {
            // Wrong value types, unparsable numbers, bad ObjectId or Base64 text and missing
            // nested fields all land here; the message names the form, for example "Invalid $oid
            // value", and the position is given as zeros.
            throw new JsonParseException("Invalid " + form + " value", 0, 0, 0);
        }
        // The new field takes the document's parent and name, so it can stand in the document's
        // place.
        return new FieldNode(document.getParent(), document.getName(), type, value);
    }

    /**
     * Called only for keys the matched form contains. A value that is not a String throws
     * ClassCastException, which finalizeNode turns into a JsonParseException.
     */
    private static String text(Map<String, FieldNode> fields, String key) {
        return (String) fields.get(key).getValue();
    }

    /**
     * An ISO text, epoch milliseconds, or { "$numberLong" : "..." } already read as a Long.
     */
    private static Date date(Object value) {
        // Any Number is taken as epoch milliseconds; anything else must be a String for
        // JsonScanner.parseInstant.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return Date.from(t3.utils.lexer.JsonScanner.parseInstant((String) value));
    }
}
