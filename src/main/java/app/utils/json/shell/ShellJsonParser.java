/*
 * Parses shell-style JSON text into a tree of DocumentNode, ArrayNode and FieldNode values.
 * Besides plain JSON it reads quoted strings, bare keywords, regex literals, #hashtags and
 * constructor forms such as ObjectId(...), BinData(...), Timestamp(...), DBRef(...) and Code(...).
 * Each public entry point loads the text into the scanner state inherited from JsonScanner (text,
 * pos, line, lineStart), parses, then resets that state. Plain objects and arrays are not parsed
 * recursively: parseTokens loops over a stack of ParseFrame entries, pushing one at each '{' or
 * '[' and popping it at the matching close, while parseValue hands scalars and constructor forms
 * to per-form readers. Readers that take a nested document call parseObject, which runs its own
 * parseTokens loop on the same stack. The flags strictHashtags, typedNumbers and preferInt, and
 * the hashtags set, are not touched by reset, so they carry over between calls on one instance.
 */
package app.utils.json.shell;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.BsonBinarySubType;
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

import t3.utils.document.ArrayNode;
import t3.utils.document.ContainerNode;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.document.JsonDocument;
import t3.utils.FlagUtils;
import t3.utils.JsonText;
import t3.utils.support.AppProperties;
import t3.utils.lexer.JsonParseException;
import t3.utils.lexer.JsonScanner;
import t3.utils.lexer.JsonToken;
import t3.utils.TextUtils;
import t3.utils.support2.BaseCodec;
import t3.utils.support2.DocumentConverter;
import t3.utils.support2.UuidSwapper;
import t3.utils.lexer.HashtagResolver;

public class ShellJsonParser extends JsonScanner {
    /**
     * Reports whether the text is a bracketed array, using only its first and last significant
     * characters; the content in between is not parsed. It returns true when the text opens with
     * '[' and ends with ']'. It throws when only one of the two brackets is present. It returns
     * false when neither is present, for example for "{a:1}".
     */
    public boolean validateArray(String text) throws JsonParseException {
        reset();
        this.text = text;
        this.pos = 0;
        if (StringUtils.isBlank(this.text)) {
            throw new JsonParseException("Blank json input, please insert proper json", pos, line + 1, pos - lineStart + 1);
        }
        // The last significant character is found by scanning back over blanks and newlines only.
        // For "[1,2]  \n" it is the ']' at index 4, so endsWithBracket is true.
        boolean endsWithBracket = (lastSignificantIndex(text) >= 0) && ((text.charAt(lastSignificantIndex(text))) == ']');
        skipWhitespace();
        char c = text.charAt(pos);
        if (atEnd()) {
            return false;
        }
        // Both brackets present: the text is accepted as an array without checking what lies
        // between them.
        if ((c == '[') && endsWithBracket) {
            return true;
        } else if ((c != '[') && endsWithBracket) {
            // A closing ']' with any other first character, as in "{a:1}]", is treated as a
            // malformed array rather than as a document.
            throw new JsonParseException("Expecting an opening '['", pos, line + 1, pos - lineStart + 1);
        }

        if (c == '[') {
            while (!atEnd()) {
                advanceTo(pos + 1);
            }
            // After advanceTo has walked to the end of the text, the line is bumped and lineStart
            // is set to pos. The column pos - lineStart + 1 is therefore always 1, and the error
            // points at the start of the line after the last one.
            line++;
            pos++;
            lineStart = pos;
            throw new JsonParseException("Expecting a closing ']'", pos, line + 1, pos - lineStart + 1);
        }
        // Neither bracket was found, so the text is not an array. The scanner state is cleared
        // before returning so no text stays loaded.
        reset();
        return false;
    }

    /**
     * Returns the index of the last character that is neither blank nor a newline, as judged by
     * the inherited isBlank and isNewline, or -1 when every character is blank or the string is
     * empty.
     */
    private int lastSignificantIndex(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            if (!isBlank(str.charAt(i)) && !isNewline(str.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Accepts exactly 24 hexadecimal digits in either case, with nothing before or after them. It
     * is the only format check on an ObjectId argument.
     */
    private static final Pattern objectIdPattern = Pattern.compile("^[0-9a-fA-F]{24}$");
    /**
     * One static codec, shared by every parser instance, turns the 32- or 36-character UUID
     * strings into bytes for all the UUID forms.
     */
    private final static BaseCodec uuidCodec = new BaseCodec();

    /**
     * When true, a resolved hashtag is replaced by the document its definition parses to. When
     * false, it becomes a string field holding the hashtag text itself, for example "#myTag".
     * parseDocumentFull sets it from its ignoreOrphans argument. Other entry points keep whatever
     * value the last call left.
     */
    private boolean strictHashtags = true;

    /**
     * Collects each hashtag name, with its leading '#', that resolves during parsing. reset does
     * not clear it, so on a reused instance it keeps names from earlier calls. parseWithHashtags
     * hands out this same set object.
     */
    private Set hashtags = new HashSet<>();

    /**
     * When true, a bare number is read with readTypedNumber and typed by the Java class it comes
     * back as. When false, readNumber is used and only a Long result gets its own type.
     */
    protected boolean typedNumbers = false;
    /**
     * Open containers, innermost on top. Each frame holds the node being filled, the container it
     * was added to, and counters for commas and values. A parse is complete only when the frames
     * pushed by that parse have all been popped.
     */
    private final Deque<ParseFrame> stack = new ArrayDeque<>();

    /**
     * Starts from the reset state: no text, pos -1 and an empty frame stack.
     */
    public ShellJsonParser() {
        reset();
    }

    /**
     * Reads a sequence of documents, optionally wrapped in '[' ... ']' and separated by commas, by
     * calling parseDocumentAt repeatedly. Each call returns the index just past one document, and
     * the next call starts from that index. The relaxedJson argument is passed through to every
     * call.
     */
    public List parseDocumentList(String str, boolean relaxedJson) throws JsonParseException {
        int pos = 0;
        List list = new ArrayList();
        // For "[{a:1},{b:2}]": the first call starts at 0, skips the '[' and ends at index 6, the
        // ','. The next call starts at 7, steps back to the ',' and skips it, then ends at index
        // 12, the ']'. pos then becomes 13, which is the length, so the loop stops.
        while (pos < str.length()) {
            Pair<Integer, JsonDocument> found = parseDocumentAt(str, pos, relaxedJson);
            // A null document means a ']' was reached where a document should start, or the input
            // ran out inside a document. Either way the list ends with what was gathered so far.
            if (found.getSecond() == null) {
                break;
            }

            // After a document only ']' or ',' may follow. In "{a:1} {b:2}" the first document
            // ends at index 6, which is the '{', so this check throws.
            if (found.getFirst() < str.length()
                    && str.charAt(found.getFirst()) != ']'
                    && str.charAt(found.getFirst()) != ',') {
                // The reported line is 1-based and the column is counted from the character after
                // the last '\n' before the error.
                int line = TextUtils.countLines(str, 0, found.getFirst() + 1);
                // For "{a:1} {b:2}" there is no '\n' in the first 7 characters, so lineStart stays
                // 0. The reported column is 7 - 0 = 7, which is the 1-based column of the '{' at
                // index 6.
                int lineStart = str.substring(0, found.getFirst() + 1).lastIndexOf('\n');
                if (lineStart == -1) {
                    lineStart = 0;
                } else {
                    lineStart++;
                }

                throw new JsonParseException("Missing comma ',' between the documents.", found.getFirst()+1, line, found.getFirst()+1 - lineStart);
            }

            // This skips past the separator at found.getFirst(). parseDocumentAt steps back one
            // character, so it sees the separator again and skips it itself.
            pos = found.getFirst() + 1;
            list.add(found.getSecond());
        }

        return list;
    }

    /**
     * Parses a whole text as a single top-level document and fails if anything but whitespace is
     * left after it. relaxed becomes the inherited preferInt, ignoreOrphans becomes strictHashtags
     * and preserveTypes becomes typedNumbers. These fields are set before the blank check and keep
     * their values after the final reset.
     */
    public JsonDocument parseDocumentFull(String text, boolean relaxed, boolean ignoreOrphans, boolean preserveTypes) throws JsonParseException {
        this.reset();
        this.preferInt = relaxed;
        strictHashtags = ignoreOrphans;
        typedNumbers = preserveTypes;
        if (StringUtils.isBlank(text)) {
            throw new JsonParseException("Blank json input, please insert proper json", pos, line + 1, pos - lineStart + 1);
        }
        this.text = text;
        // parseObject returns null when the text holds only whitespace, and checkTrailing then
        // finds nothing left over. A blank-after-comments text could therefore yield null instead
        // of an error.
        JsonDocument result = parseObject();
        // This must run before reset. It needs the frame stack and pos as parseObject left them,
        // to tell whether a container was left open or text was left over.
        this.checkTrailing();
        this.reset();
        return result;
    }

    /**
     * Same as parseDocumentFull with typedNumbers false, so bare numbers go through readNumber.
     */
    public JsonDocument parseDocumentFlags(String text, boolean relaxedJson, boolean ignoreOrphans) throws JsonParseException {
        return parseDocumentFull(text, relaxedJson, ignoreOrphans, false);
    }

    public JsonDocument parseDocumentSimple(String text, boolean relaxedJson) throws JsonParseException {
        // Hashtags are inlined, and bare numbers are not typed.
        return parseDocumentFull(text, relaxedJson, true, false);
    }

    /**
     * Parses with typed numbers and returns the hashtag name set alongside the document. The set
     * is the instance field itself, so it also holds names from earlier calls and changes with
     * later ones.
     */
    public Pair parseWithHashtags(String text, boolean relaxedJson, boolean ignoreOrphans) throws JsonParseException {
        JsonDocument doc = parseDocumentFull(text, relaxedJson, ignoreOrphans, true);
        return Pair.create(hashtags, doc);
    }

    /**
     * Parses one document starting at or just after pos. It returns a Pair of the index where
     * scanning stopped and the document. It returns (text length, null) when a ']' was found
     * instead of a document, and (-1, null) when the input ran out mid-document. Unlike
     * parseDocumentFull, it leaves strictHashtags and typedNumbers as they are.
     */
    public Pair parseDocumentAt(String text, int pos, boolean relaxedJson) throws JsonParseException {
        this.reset();
        this.pos = pos;
        this.text = text;

        JsonDocument doc;
        // The step back lets parseNextDocument look at the character just before pos. A caller
        // that passes the index after a ',' or '[' therefore has that separator skipped. With pos
        // 0 the step gives -1, which parseNextDocument clamps to 0.
        this.pos--;
        this.preferInt = relaxedJson;
        try {
            doc = this.parseNextDocument();
            this.expectClosing();
        } catch (JsonParseException ex) {
            // A failure with the input exhausted is reported as "no document", not as an error.
            // This lets parseDocumentList end quietly on a truncated tail. A failure before the
            // end still propagates.
            if (atEnd()) {
                return new Pair(-1, null);
            }
            throw ex;
        }

        // this.pos is the first non-whitespace index after the closing '}', as left by
        // parseTokens. parseDocumentList checks the character there for a separator.
        Pair result = new Pair(doc == null ? text.length() : this.pos, doc);
        this.reset();
        return result;
    }

    /**
     * Parses an array at the given position, naming the resulting node arrayName, and clears the
     * scanner state afterwards. It returns null when nothing but whitespace remains, or when the
     * array is cut off by the end of the input.
     */
    public ArrayNode parseArrayAt(String text, int position, String arrayName, boolean relaxedJson) throws JsonParseException {
        ArrayNode result = parseArrayInner(text, position, arrayName, relaxedJson);
        this.reset();
        return result;
    }

    /**
     * Shared by both array entry points. It loads the text and parses the array, but leaves
     * resetting to its caller so the caller can still read this.pos.
     */
    private ArrayNode parseArrayInner(String text, int position, String arrayName, boolean relaxedJson) throws JsonParseException {
        this.reset();
        this.pos = position;
        this.text = text;

        // As in parseDocumentAt, the scanner starts one character before the given position.
        // parseArrayValue clamps -1 back to 0.
        this.pos--;
        this.preferInt = relaxedJson;
        ArrayNode arrayNode;
        try {
            arrayNode = this.parseArrayValue(arrayName);
            this.expectClosing();
        } catch (JsonParseException ex) {
            // Running out of input inside the array gives null. Any other error is rethrown with
            // its own position.
            if (atEnd()) {
                return null;
            }
            throw ex;
        }

        return arrayNode;
    }

    /**
     * Like parseDocumentAt, but for an array: it returns (index after the array, node), or (-1,
     * null) when the input ended inside it or held no array. The array is parsed under the empty
     * name.
     */
    public Pair parseArrayPairAt(String text, int pos, boolean relaxedJson) throws JsonParseException {
        this.reset();
        this.pos = pos;
        this.text = text;

        ArrayNode arrayNode;
        this.pos--;
        this.preferInt = relaxedJson;
        try {
            // parseArrayInner resets and positions the scanner again from pos. The frame stack and
            // pos checked afterwards are the ones it leaves.
            arrayNode = this.parseArrayInner(text, pos, "", relaxedJson);
            this.expectClosing();
        } catch (JsonParseException ex) {
            if (atEnd()) {
                return new Pair(-1, null);
            }
            throw ex;
        }

        // A null node from parseArrayInner means only whitespace remained, which is reported like
        // the truncated case, as index -1.
        Pair result = new Pair(arrayNode == null ? -1 : this.pos, arrayNode);
        this.reset();
        return result;
    }

    /**
     * Reads a Timestamp(...) expression on a fresh parser, so this static helper does not touch
     * any other instance. The text must begin with the Timestamp keyword, because
     * parseTimestampValue skips that many characters without checking them. Any failure, parse
     * error or runtime exception alike, yields null.
     */
    public static BsonTimestamp parseTimestamp(String exp) {
        ShellJsonParser parser = new ShellJsonParser();
        parser.pos = 0;
        parser.text = exp;
        try {
            return parser.parseTimestampValue();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Positions on the next document of a list and parses it. It skips one leading '[' or ',' and
     * then whitespace. It returns null if the next character is ']', and throws unless a '{'
     * follows.
     */
    private JsonDocument parseNextDocument() throws JsonParseException {
        if (pos < 0) {
            pos = 0;
        }

        char ch = this.text.charAt(this.pos);
        // Both tests use the character first read at pos, so at most one of '[' and ',' is
        // skipped. The input ",[{...}" is therefore not accepted as a list start.
        if (ch == '[') {
            advance();
        }

        if (ch == ',') {
            advance();
        }

        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
        }

        ch = this.text.charAt(this.pos);
        // A ']' where a document should start ends the list. This covers both "[]" and the closing
        // bracket after the last document.
        if (ch == ']') {
            return null;
        }

        if (ch != '{') {
            throw new JsonParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
        }

        // Records the stack depth before this document's frame is pushed. parseTokens stops once
        // the stack is back to this depth, so a nested call does not consume the caller's closing
        // brackets.
        int incomingStackSize = this.stack.size();
        JsonDocument documentNode = new JsonDocument();
        this.stack.push(new ParseFrame(documentNode, null));
        advance();
        this.parseTokens(incomingStackSize);
        return documentNode;
    }

    /**
     * Drives parsing of plain JSON structure until every frame pushed above incomingStackSize has
     * closed, or the input runs out. '}' and ']' pop frames, ',' is counted against the top frame,
     * and anything else is a value. A '{' or '[' value pushes a new frame through parseFieldValue
     * instead of recursing. Leaving with frames still open is not an error here; expectClosing
     * reports it later.
     */
    private void parseTokens(int incomingStackSize) throws JsonParseException {
        while (!atEnd()) {
            skipWhitespace();
            // The depth test is what ends a nested parseObject call. After its root frame pops,
            // control returns even though the outer frames are still on the stack.
            if (atEnd() || this.stack.size() <= incomingStackSize) {
                break;
            }

            ParseFrame top;
            char ch = this.text.charAt(this.pos);
            // The frame is popped and finished before its type is checked. A stray '}' inside an
            // array therefore throws with the array frame already removed.
            if (ch == '}') {
                ParseFrame closedFrame = this.stack.pop();
                closedFrame.finish();
                if (!(closedFrame.node instanceof DocumentNode)) {
                    throw new JsonParseException("Unexpected '}'", pos, line + 1, pos - lineStart + 1);
                }
                FieldNode newNode;
                try {
                    // The finalizer receives the completed document and may return a different
                    // node for it, or null. Its errors carry no useful position, so they are
                    // rethrown at the current '}'.
                    newNode = NodeFinalizer.finalizeNode((DocumentNode) closedFrame.node);
                } catch (JsonParseException ex) {
                    throw new JsonParseException(ex.getMessage(), pos, line + 1, pos - lineStart + 1);
                }
                // A non-null result replaces the original child inside the parent container. Root
                // frames are pushed with a null container, so whatever is returned for a top-level
                // document is dropped, and the JsonDocument itself is what the caller gets.
                if (newNode != null && closedFrame.container != null) {
                    if (closedFrame.container instanceof DocumentNode) {
                        ((DocumentNode) closedFrame.container).putChild(closedFrame.node, newNode);

                    } else if (closedFrame.container instanceof ArrayNode) {
                        ((ArrayNode) closedFrame.container).putChild(closedFrame.node, newNode);
                    }
                }

                advance();
            } else if (ch == ']') {
                // Unlike '}', the frame is checked before it is popped. An unmatched ']' thus
                // leaves the stack unchanged when it throws.
                top = this.peekState();
                if (!FieldType.ARRAY.equals(top.node.getType())) {
                    throw new JsonParseException("Unexpected ']'", pos, line + 1, pos - lineStart + 1);
                }

                this.stack.pop().finish();
                advance();
            } else if (ch == ',') {
                // Commas may never outnumber values. In "[1,,2]" the second comma makes commaCount
                // 2 against valueCount 1, so it throws. A trailing comma as in "[1,]" passes,
                // because the ']' arrives with the counts equal.
                top = this.peekState();
                top.commaCount++;
                if (top.commaCount > top.valueCount) {
                    throw new JsonParseException("Extra comma", pos, line + 1, pos - lineStart + 1);
                }

                advance();
            } else {
                // Values may exceed commas by at most one. In "[1 2]" the second value makes
                // valueCount 2 while commaCount is 0, so the missing comma is reported.
                top = this.peekState();
                FieldType nt = top.node.getType();
                if (!FieldType.OBJECT.equals(nt) && !FieldType.DOCUMENT.equals(nt)) {
                    if (FieldType.ARRAY.equals(nt)) {
                        top.valueCount++;
                        if (top.valueCount > top.commaCount + 1) {
                            throw new JsonParseException("Unexpected character (missing a comma?)", pos, line + 1, pos - lineStart + 1);
                        }

                        ArrayNode jsonArray = (ArrayNode) top.node;
                        // Array elements are named by their position: the first is "0", the second
                        // "1", and so on. The name is taken before the element is added.
                        FieldNode value = this.parseFieldValue(top, String.valueOf(jsonArray.getItems().size()));
                        jsonArray.addItem(value);
                    } else {
                        throw new JsonParseException("Illegal state", pos, line + 1, pos - lineStart + 1);
                    }
                } else {
                    top.valueCount++;
                    if (top.valueCount > top.commaCount + 1) {
                        throw new JsonParseException("Unexpected character (missing a comma?)", pos, line + 1, pos - lineStart + 1);
                    }

                    // readKey consumes the key. parseFieldValue then reads the value from the next
                    // non-whitespace character.
                    String key = this.readKey();
                    FieldNode value = this.parseFieldValue(top, key);
                    ((DocumentNode)top.node).addField(value);
                }
            }
        }
    }

    /**
     * Parses an array starting at pos. It returns null if only whitespace is left. It throws if
     * the next significant character is not '['. Otherwise it pushes a root frame for the array
     * and fills it through parseTokens.
     */
    private ArrayNode parseArrayValue(String arrayName) throws JsonParseException {
        if (pos < 0) {
            pos = 0;
        }

        char ch = this.text.charAt(this.pos);

        // Whitespace is skipped only when pos is not already on '['. A caller that positions
        // exactly on the bracket is not moved.
        if (ch != '[') {
            skipWhitespace();
        }

        if (atEnd()) {
            return null;
        }

        ch = this.text.charAt(this.pos);

        if (ch != '[') {
            throw new JsonParseException("Expecting an opening '['", pos, line + 1, pos - lineStart + 1);
        }

        int incomingStackSize = this.stack.size();
        ArrayNode result = new ArrayNode(arrayName);
        this.stack.push(new ParseFrame(result, null));
        advance();
        // A lone '[' at the very end is reported here. parseTokens would otherwise return at once
        // with the frame left open.
        if (atEnd()) {
            throw new JsonParseException("Expecting a closing ']'", pos, line + 1, pos - lineStart + 1);
        }
        this.parseTokens(incomingStackSize);
        return result;
    }

    /**
     * Parses one object starting at pos into a new JsonDocument. It is used both for whole inputs
     * and for document arguments inside constructor forms such as Timestamp, DBRef and Code. It
     * returns null when only whitespace remains. If the input ends before the closing '}', the
     * partly filled document is still returned and the open frame stays on the stack.
     */
    private JsonDocument parseObject() throws JsonParseException {
        if (pos < 0) {
            pos = 0; //might be -1
        }
        // With pos past the end, a space is used so the next test calls skipWhitespace, which
        // leaves pos at the end, and null is returned.
        char ch = atEnd() ? ' ' : this.text.charAt(this.pos);

        if (ch != '{') {
            skipWhitespace();
        }

        if (atEnd()) {
            return null;
        }

        ch = this.text.charAt(this.pos);

        if (ch != '{') {
            throw new JsonParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
        }

        // Nested calls from constructor readers start with outer frames already on the stack.
        // Recording the depth lets parseTokens stop exactly when this object's '}' is consumed.
        int incomingStackSize = this.stack.size();
        JsonDocument result = new JsonDocument();
        this.stack.push(new ParseFrame(result, null));
        advance();
        if (atEnd()) {
            throw new JsonParseException("Expecting a closing '}'", pos, line + 1, pos - lineStart + 1);
        }
        this.parseTokens(incomingStackSize);
        return result;
    }

    /**
     * Reads the value after a key or array separator and returns it as a node of the parent. A '{'
     * or '[' only pushes a frame and returns the still-empty node; parseTokens fills it on later
     * passes. Trailing whitespace is consumed, so the caller sees the next ',' or closing bracket
     * directly.
     */
    private FieldNode parseFieldValue(ParseFrame parentFrame, String name) throws JsonParseException {
        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Failed to parse field with key '" + name + "'", pos, line + 1, pos - lineStart + 1);
        }
        // The start position is kept so that a value no reader recognised is reported where it
        // begins, not where scanning stopped.
        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;

        //the pos is modified by parseValue()
        FieldNode newField;
        char c = this.text.charAt(this.pos);

        // The new frame's container is the parent node. When the frame later closes, a finalized
        // replacement can be put back into that parent.
        if (c == '{') {
            advance();
            DocumentNode documentNode = new DocumentNode(parentFrame.node, name);
            this.stack.push(new ParseFrame(documentNode, (ContainerNode) parentFrame.node));
            newField = documentNode;
        } else if (c == '[') {
            advance();
            ArrayNode jsonArray = new ArrayNode(name);
            this.stack.push(new ParseFrame(jsonArray, (ContainerNode) parentFrame.node));
            newField = jsonArray;
        } else {
            // A leading "new" is dropped, so "new Date(...)" is read the same as "Date(...)". The
            // keyword only has to match as a prefix; no separator after it is required.
            if (text.startsWith("new", pos)) {
                pos += "new".length();
                skipWhitespace();
                if (atEnd()) {
                    // This error gives the text length as the offset, while line and column are
                    // computed from the current pos.
                    throw new JsonParseException("Unexpected end of JSON text", text.length(), line+1, (pos - lineStart) + 1);
                }
            }

            newField = parseValue(parentFrame, name);
        }

        // parseValue returns null when the first character matches none of its forms, for example
        // an unquoted word that is not a known keyword.
        if (newField == null) {
            throw new JsonParseException("Key without a value detected", startPos, startLine + 1, startPos - startLineStart + 1);
        }
        skipWhitespace();
        return newField;
    }

    /**
     * Picks the reader for one scalar or constructor value by testing fixed prefixes at pos, in
     * order, and wraps the result in a FieldNode with the matching type. The first matching test
     * wins. Moving a test earlier can change which reader runs when two prefixes could both match
     * at pos. When nothing matches, null is returned and nothing is consumed.
     */
    private FieldNode parseValue(ParseFrame parent, String name) throws JsonParseException {
        FieldNode newField = null;
        char c = this.text.charAt(this.pos);
        // A lowercased window of at most 20 characters. It is used only by the keyword tests
        // below, so those compare against lowercase text whatever the input's case.
        String lowerText = this.text.substring(this.pos, Math.min(this.text.length(), this.pos + 20)).toLowerCase();

        // All three quote characters start a string. readConcatenatedString reads it from the
        // opening quote.
        if (c == '"' || c == '\'' || c == '`') {
            newField = new FieldNode(parent.node, name, FieldType.STRING, readConcatenatedString());
        } else if (text.startsWith(FieldType.NUMBER_INT.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.NUMBER_INT, readNumberInt());
        } else if (text.startsWith(FieldType.NUMBER_LONG.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.NUMBER_LONG, readNumberLong());
        } else if (text.startsWith(FieldType.NUMBER_DECIMAL.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.NUMBER_DECIMAL, readNumberDecimal());
        } else if (text.startsWith(FieldType.NUMBER_DECIMAL.getDescription(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.NUMBER_DECIMAL, readDecimal128());
        } else if (text.startsWith("Long", pos)) {
            newField = new FieldNode(parent.node, name, FieldType.NUMBER_LONG, readLong());
        } else if (text.startsWith(FieldType.OBJECT_ID.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.OBJECT_ID, parseObjectId());
        } else if (text.startsWith(FieldType.ISODATE.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.DATE, readISODate());
        } else if (text.startsWith(FieldType.DATE.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.DATE, readDate());
        } else if (text.startsWith(FieldType.LUUID.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseLegacyUuid());
        } else if (text.startsWith(FieldType.CSUUID.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseCSUuid());
        } else if (text.startsWith(FieldType.JUUID.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseJavaUuid());
        } else if (text.startsWith(FieldType.PYUUID.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parsePythonUuid());
        } else if (text.startsWith(FieldType.UUID.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseUuid());
        } else if (lowerText.startsWith(FieldType.TRUE.getValue())) {
            pos += FieldType.TRUE.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.BOOLEAN, true);
        } else if (lowerText.startsWith(FieldType.FALSE.getValue())) {
            pos += FieldType.FALSE.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.BOOLEAN, false);
        } else if (lowerText.startsWith(FieldType.NULL.getValue())) {
            pos += FieldType.NULL.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.NULL, null);
        } else if (lowerText.startsWith(FieldType.NAN.getValue())) {
            // NaN and the infinity forms are stored as doubles under the plain NUMBER type.
            pos += FieldType.NAN.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.NUMBER, Double.NaN);
        } else if (lowerText.startsWith(FieldType.INFINITY.getValue())) {
            pos += FieldType.INFINITY.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.NUMBER, Double.POSITIVE_INFINITY);
        } else if (lowerText.startsWith(FieldType.PLUS_INFINITY.getValue())) {
            pos += FieldType.PLUS_INFINITY.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.NUMBER, Double.POSITIVE_INFINITY);
        } else if (lowerText.startsWith(FieldType.MINUS_INFINITY.getValue())) {
            pos += FieldType.MINUS_INFINITY.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.NUMBER, Double.NEGATIVE_INFINITY);
        } else if (text.startsWith(FieldType.MIN_KEY_BRACE.getValue(), pos)) {
            pos += FieldType.MIN_KEY_BRACE.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.MIN_KEY, new MinKey());
        } else if (text.startsWith(FieldType.MIN_KEY.getValue(), pos)) {
            pos += FieldType.MIN_KEY.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.MIN_KEY, new MinKey());
        } else if (text.startsWith(FieldType.MAX_KEY_BRACE.getValue(), pos)) {
            pos += FieldType.MAX_KEY_BRACE.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.MAX_KEY, new MaxKey());
        } else if (text.startsWith(FieldType.MAX_KEY.getValue(), pos)) {
            pos += FieldType.MAX_KEY.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.MAX_KEY, new MaxKey());
        } else if (text.startsWith(FieldType.FUNCTION.getValue(), pos)) {
            // readFunction supplies the source text, which is stored as plain Code with no scope.
            newField = new FieldNode(parent.node, name, FieldType.CODE, new Code(readFunction()));
        } else if (text.startsWith(FieldType.TIMESTAMP.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.TIMESTAMP, parseTimestampValue());
        } else if (text.startsWith(FieldType.SYMBOL.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.SYMBOL, parseSymbol());
        } else if (text.startsWith(FieldType.DBREF.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.DBREF, parseDBRef());
        } else if (text.startsWith(FieldType.BINARY.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseBinData());
        } else if (text.startsWith(FieldType.BINARY.getDescription(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseBinary());
        } else if (text.startsWith(FieldType.HEXADECIMAL.getValue(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseHexData());
        } else if (text.startsWith("MD5", pos)) {
            newField = new FieldNode(parent.node, name, FieldType.BINARY, parseMd5());
        } else if (text.startsWith(FieldType.UNDEFINED.getValue(), pos)) {
            pos += FieldType.UNDEFINED.getValue().length();
            newField = new FieldNode(parent.node, name, FieldType.UNDEFINED, new BsonUndefined());
        } else if (text.startsWith(FieldType.CODEWSCOPE.getValue(), pos)) {
            // Scopes are parsed by nested parseObject calls, which recurse through parseValue.
            // Very deep nesting can overflow the Java stack, and that error is turned into a parse
            // error at the current pos.
            try {
                newField = new FieldNode(parent.node, name, FieldType.CODE_WITH_SCOPE, parseCodeWithScope());
            } catch (StackOverflowError ex) {
                throw new JsonParseException("Scope too complex", pos, line + 1, pos - lineStart + 1);
            }
        } else if (text.startsWith(FieldType.CODE.getDescription(), pos)) {
            CodeResult codeResult;
            try {
                codeResult = parseCode();
            } catch (StackOverflowError ex) {
                throw new JsonParseException("Scope too complex", pos, line + 1, pos - lineStart + 1);
            }
            // Code(...) can yield plain code or code with a scope, depending on whether a second
            // argument was given. CodeResult carries which one applied.
            FieldType ft = codeResult.isPlainCode() ? FieldType.CODE : FieldType.CODE_WITH_SCOPE;
            newField = new FieldNode(parent.node, name, ft, codeResult.getValue());
        } else if (c == '/') {
            newField = new FieldNode(parent.node, name, FieldType.REGEX, parseRegex());
        } else if (text.startsWith(FieldType.NUMBER_INT.getDescription(), pos)) {
            newField = new FieldNode(parent.node, name, FieldType.NUMBER_INT, readInt32());
        } else if (isDigit(c)) {
            // handle the ambiguous type consideration for the numeric values
            Object rawValue;
            FieldType ft;
            // Only a value whose first character is a digit reaches this branch. With typedNumbers
            // on, the Java class that readTypedNumber returns picks the field type; any class not
            // listed falls back to NUMBER.
            if (typedNumbers) {
                rawValue = readTypedNumber();
                if (rawValue instanceof Integer) {
                    ft = FieldType.NUMBER_INT;
                } else if (rawValue instanceof Long) {
                    ft = FieldType.NUMBER_LONG;
                } else if (rawValue instanceof Double) {
                    ft = FieldType.NUMBER;
                } else if (rawValue instanceof Decimal128) {
                    ft = FieldType.NUMBER_DECIMAL;
                } else {
                    ft = FieldType.NUMBER;
                }
            } else {
                // Without typed numbers, only a Long result gets its own type. Every other result
                // is stored as NUMBER, whatever its class.
                rawValue = readNumber();
                if (rawValue instanceof Long) {
                    ft = FieldType.NUMBER_LONG;
                } else {
                    ft = FieldType.NUMBER;
                }
            }

            newField = new FieldNode(parent.node, name, ft, rawValue);
        } else if ((c == '#')) {
            // parseHashtag throws for an unknown hashtag, so both branches below only ever see a
            // resolved one.
            Pair<String, FieldNode> hashtagField = parseHashtag();
            // In this mode the resolved document node is reused directly and is given this field's
            // parent and name.
            if (strictHashtags) {
                newField = hashtagField.getValue();
                newField.setParent(parent.node);
                newField.setName(name);
            } else if (null != hashtagField) {
                // Otherwise the field holds just the hashtag text, leading '#' included. The
                // resolved definition was still parsed and the name still recorded in hashtags.
                newField = new FieldNode(parent.node, name, FieldType.STRING, hashtagField.getFirst());
            }
        }
        return newField;
    }

    /**
     * Called after a top-level parse. When every frame has closed, any non-blank text after pos is
     * an orphan. When frames are still open, expectClosing reports the innermost one.
     */
    private void checkTrailing() throws JsonParseException {
        if (this.stack.isEmpty()) {
            if (this.pos < 0 || this.pos >= this.text.length()) {
                return;
            }

            // Only whitespace, as judged by StringUtils.isBlank, may follow the document. "{a:1}
            // x" fails here at the 'x'.
            if (!StringUtils.isBlank(this.text.substring(this.pos))) {
                throw new JsonParseException("Orphan character detected", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }
        }

        this.expectClosing();
    }

    /**
     * Throws if any frame is still open, naming the closer the innermost frame needs. Returns
     * quietly when the stack is empty.
     */
    private void expectClosing() throws JsonParseException {
        if (this.stack.isEmpty()) {
            return;
        }
        ParseFrame openFrame = this.peekState();
        FieldType nt = openFrame.node.getType();
        if (!FieldType.OBJECT.equals(nt) && !FieldType.DOCUMENT.equals(nt)) {
            if (FieldType.ARRAY.equals(nt)) {
                throw new JsonParseException("Expecting a closing ']'", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            } else {
                throw new JsonParseException("Could not extract values", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }
        } else {
            throw new JsonParseException("Expecting a closing '}'", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
    }

    /**
     * Returns the innermost open frame. A closing bracket or comma with no open frame ends up here
     * and is reported as an orphan character.
     */
    private ParseFrame peekState() throws JsonParseException {
        if (this.stack.isEmpty()) {
            throw new JsonParseException("Orphan character", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            return this.stack.peek();
        }
    }

    /**
     * Clears the frame stack, the comment and quote state, and the text, and sets pos to -1 and
     * the line counters to 0. preferInt, strictHashtags, typedNumbers and the hashtags set are
     * deliberately left alone, so the flags set by a caller survive the reset done at the end of
     * each parse.
     */
    private void reset() {
        this.stack.clear();
        this.quoteChar = 0;
        this.inLineComment = false;
        this.inBlockComment = false;
        this.skipComments = true;
        this.text = null;
        this.pos = -1;
        this.line = 0;
        this.lineStart = 0;
    }

    /**
     * Reads ObjectId(...). With no argument it returns a freshly generated id. Otherwise it needs
     * exactly one quoted argument matching objectIdPattern. Format errors point at the start of
     * the argument list.
     */
    private ObjectId parseObjectId() throws JsonParseException {
        pos += "ObjectId".length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Expecting a '(' for ObjectId", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
        advance();

        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;
        List<JsonToken> args = readArguments();
        // An empty argument list, as in "ObjectId()", is valid and produces a new ObjectId.
        if (args.isEmpty()) {
            return new ObjectId();
        }

        if (args.size() > 1) {
            throw new JsonParseException("Too many parameters", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
        }

        // The argument must be quoted. ObjectId(abc...) with a bare token is rejected even if its
        // characters are valid hex.
        if (!args.get(0).quoted) {
            throw new JsonParseException("Illegal ObjectId: argument should be a String", startPos, startLine + 1, startPos - startLineStart + 1);
        }
        String idStr = args.get(0).value;

        if (!objectIdPattern.matcher(idStr).matches()) {
            throw new JsonParseException("Illegal ObjectId: argument must be a 24 character hexadecimal string", startPos, startLine + 1, startPos - startLineStart + 1);
        }

        return new ObjectId(idStr);
    }

    /**
     * Reads LUUID(...) with exactly one argument of 32 or 36 characters. The codec decodes it, and
     * the bytes are stored as is under the legacy UUID subtype.
     */
    private Binary parseLegacyUuid() throws JsonParseException {
        pos += "LUUID".length();
        skipWhitespace();

        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
        advance();
        skipWhitespace();

        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;
        List<JsonToken> params = readArguments();
        if (params.size() != 1) {
            throw new JsonParseException("Illegal number of arguments for LUUID", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
        }

        // A bare token is accepted here just like a quoted one.
        String uuid = params.get(0).value;
        // Length is checked first and the characters second: a 36-character string that the codec
        // cannot decode is rejected through the IllegalArgumentException catch below.
        if ((uuid.length() != 32) && (uuid.length() != 36)) {
            throw new JsonParseException("LUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
        } else {
            try {
                byte[] bytes = uuidCodec.decode(uuid);
                return new Binary(BsonBinarySubType.UUID_LEGACY, bytes);
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("LUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
            }
        }
    }

    /**
     * Same argument rules as LUUID, with the decoded bytes passed through UuidSwapper.swapCSharp
     * before they are wrapped.
     */
    private Binary parseCSUuid() throws JsonParseException {
        pos += "CSUUID".length();
        skipWhitespace();

        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
        advance();
        skipWhitespace();
        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;
        List<JsonToken> params = readArguments();
        if (params.size() != 1) {
            throw new JsonParseException("Illegal number of arguments for CSUUID", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
        }

        String uuid = params.get(0).value;
        if ((uuid.length() != 32) && (uuid.length() != 36)) {
            throw new JsonParseException("CSUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
        } else {
            try {
                byte[] bytes = uuidCodec.decode(uuid);
                // The swapper's return value is not used, so only changes it makes to the array
                // itself reach the Binary.
                UuidSwapper.swapCSharp(bytes);
                return new Binary(BsonBinarySubType.UUID_LEGACY, bytes);
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("CSUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
            }
        }
    }

    /**
     * Same argument rules as LUUID, with the decoded bytes passed through UuidSwapper.swapJava
     * before being wrapped under the legacy UUID subtype.
     */
    private Binary parseJavaUuid() throws JsonParseException {
        pos += "JUUID".length();
        skipWhitespace();

        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
        advance();
        skipWhitespace();

        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;
        List<JsonToken> params = readArguments();
        if (params.size() != 1) {
            throw new JsonParseException("Illegal number of arguments for JUUID", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
        }
        String uuid = params.get(0).value;
        if ((uuid.length() != 32) && (uuid.length() != 36)) {
            throw new JsonParseException("JUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
        } else {
            try {
                byte[] bytes = uuidCodec.decode(uuid);
                UuidSwapper.swapJava(bytes);
                return new Binary(BsonBinarySubType.UUID_LEGACY, bytes);
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("JUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
            }
        }
    }

    /**
     * Same argument rules as LUUID, with the decoded bytes passed through UuidSwapper.swapPython
     * before being wrapped under the legacy UUID subtype.
     */
    private Binary parsePythonUuid() throws JsonParseException {
        pos += "PYUUID".length();
        skipWhitespace();

        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
        advance();
        skipWhitespace();

        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;
        List<JsonToken> params = readArguments();
        if (params.size() != 1) {
            throw new JsonParseException("Illegal number of arguments for PYUUID", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
        }

        String uuid = params.get(0).value;
        if ((uuid.length() != 32) && (uuid.length() != 36)) {
            throw new JsonParseException("PYUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
        } else {
            try {
                byte[] bytes = uuidCodec.decode(uuid);
                UuidSwapper.swapPython(bytes);
                return new Binary(BsonBinarySubType.UUID_LEGACY, bytes);
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("PYUUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
            }
        }
    }

    /**
     * Reads UUID(...) into the standard UUID subtype, with no byte reordering. It accepts no
     * argument, which generates a random UUID, or one argument of 32 or 36 characters.
     */
    private Binary parseUuid() throws JsonParseException {
        pos += "UUID".length();
        skipWhitespace();

        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }
        advance();
        skipWhitespace();

        int startPos = pos;
        int startLine = line;
        int startLineStart = lineStart;
        String uuid;
        List<JsonToken> params = readArguments();
        if (params.isEmpty()) {
            // A random UUID's string form is 36 characters with hyphens, so it takes the
            // 36-character branch below.
            uuid = java.util.UUID.randomUUID().toString();
        } else if (params.size() == 1) {
            uuid = params.get(0).value;
        } else {
            throw new JsonParseException("Illegal number of arguments for UUID", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
        }

        // Both accepted lengths are decoded by the same codec call. The lengths are told apart
        // only so that other lengths fail before decoding.
        if (uuid.length() == 32) {
            try {
                return new Binary(BsonBinarySubType.UUID_STANDARD, uuidCodec.decode(uuid));
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("UUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
            }
        } else if (uuid.length() == 36) {
            try {
                return new Binary(BsonBinarySubType.UUID_STANDARD, uuidCodec.decode(uuid));
            } catch (IllegalArgumentException ex) {
                throw new JsonParseException("UUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
            }
        } else {
            throw new JsonParseException("UUID must be 32-digit hex", startPos, startLine + 1, startPos - startLineStart + 1);
        }
    }

    /**
     * Reads Timestamp(...) in one of two forms: a document with numeric fields t and i, as in
     * Timestamp({t: 10, i: 2}), or zero to two positional integers. It returns the seconds and
     * increment as a BsonTimestamp.
     */
    private BsonTimestamp parseTimestampValue() throws JsonParseException {
        pos += "Timestamp".length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Expecting a '(' for Timestamp", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }

        advance();
        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Expecting 2 parameters for Timestamp", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        }

        int first;
        int second;
        // The document form is parsed by a nested parseObject, which stops after its own '}', so
        // the closing ')' is checked separately here.
        if (text.charAt(pos) == '{') {
            JsonDocument document = this.parseObject();

            if ((document == null)
                    || (document.getField("t") == null) || (!(document.getField("t").getValue() instanceof Number))
                    || (document.getField("i") == null) || (!(document.getField("i").getValue() instanceof Number))) {
                throw new JsonParseException("Invalid timestamp document parameter. Expecting 2 field document parameter for Timestamp",
                        this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            // Both fields only need to be Numbers and are truncated by intValue. A t of 10.9 gives
            // 10, and a long outside the int range wraps.
            first = ((Number) document.getField("t").getValue()).intValue();
            second = ((Number) document.getField("i").getValue()).intValue();

            if (atEnd() || text.charAt(pos) != ')') {
                throw new JsonParseException("Expecting a ')' for  Timestamp", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            advance();
        } else {
            List<JsonToken> params = readArguments();

            // "Timestamp()" gives the BsonTimestamp default, with zero seconds and zero increment.
            if (params.isEmpty()) {
                return new BsonTimestamp();
            }

            if (params.size() > 2) {
                throw new JsonParseException("Too many parameters", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
            }

            try {
                // Integer.parseInt rejects anything that is not a plain int. A value above
                // 2147483647 or a decimal such as "1.5" fails with "Bad number".
                first = Integer.parseInt(params.get(0).value);
            } catch (NumberFormatException ne) {
                throw new JsonParseException("Bad number for Timestamp", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
            }

            if (params.size() == 1) {
                // A single argument gives that many seconds with increment 0. For example,
                // Timestamp(10) becomes (10, 0).
                return new BsonTimestamp(first, 0);
            } else {
                try {
                    second = Integer.parseInt(params.get(1).value);
                } catch (NumberFormatException ne) {
                    throw new JsonParseException("Bad number for the inc component of the Timestamp", this.pos - 1, this.line + 1, this.pos - this.lineStart + 1);
                }
            }
        }

        return new BsonTimestamp(first, second);
    }

    /**
     * Reads Symbol("...") with exactly one double-quoted argument, surrounded by optional
     * whitespace.
     */
    private Symbol parseSymbol() throws JsonParseException {
        this.pos += "Symbol".length();
        this.skipWhitespace();
        if (this.atEnd() || this.text.charAt(this.pos) != '(') {
            throw new JsonParseException("Expecting a '(' for Symbol", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            this.advance();
            int startPos = this.pos;
            int startLine = this.line;
            int startLineStart = this.lineStart;
            this.skipWhitespace();

            String value;
            if (atEnd()) {
                throw new JsonParseException("Unterminated Symbol", startPos, startLine + 1, startPos - startLineStart + 1);
            }

            // Only '"' opens the argument here. The single and backtick quotes accepted for
            // ordinary strings are rejected.
            if (this.text.charAt(this.pos) != '"') {
                throw new JsonParseException("Missing opening \" for Symbol", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            value = readQuotedString();
            this.skipWhitespace();
            if (!this.atEnd() && this.text.charAt(this.pos) == ')') {
                this.advance();
                return new Symbol(value);
            } else {
                throw new JsonParseException("Missing closing ')' for Symbol", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }
        }
    }

    /**
     * Reads DBRef(collection, id[, database]). The collection must be quoted. The id may be a
     * document or any scalar form parseValue knows. The optional third argument is a quoted
     * database name or a bare null. With no database the two-argument DBRef constructor is used,
     * otherwise the three-argument one.
     */
    private DBRef parseDBRef() throws JsonParseException {
        this.pos += "DBRef".length();
        this.skipWhitespace();
        if (this.atEnd() || this.text.charAt(this.pos) != '(') {
            throw new JsonParseException("Missing opening '(' of DBRef", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            this.advance();
            String databaseName = null;
            JsonToken jt = this.readArgument();
            // readArgument reports whether the token was quoted. A bare collection name is
            // rejected before anything else is read.
            if (!jt.quoted) {
                throw new JsonParseException("DBRef 1st parameter must be a string", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            } else {
                String collectionName = jt.value;
                this.skipWhitespace();
                if (this.atEnd()) {
                    throw new JsonParseException("Unexpected end of JSON text", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else if (this.text.charAt(this.pos) != ',') {
                    throw new JsonParseException("Missing id field in DBRef", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else {
                    this.advance();
                    this.skipWhitespace();
                    if (this.atEnd()) {
                        throw new JsonParseException("Expecting id value for DBRef", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                    } else {
                        char ch = this.text.charAt(this.pos);
                        // An id may not start with either bracket; arrays are not accepted as
                        // DBRef ids.
                        if (ch == '[') {
                            throw new JsonParseException("The id value cannot be an array", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                        } else if (ch == ']') {
                            throw new JsonParseException("The id value cannot be an array", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                        } else {
                            Object id;
                            // A document id is parsed by a nested parseObject and then converted
                            // to an org.bson Document, so the DBRef holds a plain Document rather
                            // than parser nodes.
                            if (ch == '{') {
                                int startPos = this.pos;
                                int startLine = this.line;
                                int startLineStart = this.lineStart;

                                try {
                                    JsonDocument document = this.parseObject();
                                    if (document == null) {
                                        id = new DocumentNode("");
                                    } else {
                                        DocumentNode idNode = new DocumentNode("");
                                        // Each top-level field is copied into a fresh unnamed
                                        // node, keeping its name, type and value. Object and array
                                        // fields get DocumentNode and ArrayNode copies so their
                                        // containers keep the right class.
                                        for (FieldNode fn : (List<FieldNode>) document.getFields()) {
                                            if (FieldType.OBJECT.equals(fn.getType())) {
                                                DocumentNode nn = new DocumentNode(fn.getName());
                                                nn.setValue(fn.getValue());
                                                idNode.addField(nn);
                                            } else if (FieldType.ARRAY.equals(fn.getType())) {
                                                ArrayNode an = new ArrayNode(fn.getName());
                                                an.setValue(fn.getValue());
                                                idNode.addField(an);
                                            } else {
                                                FieldNode newField = new FieldNode(fn.getName(), fn.getType(), fn.getValue());
                                                idNode.addField(newField);
                                            }
                                        }

                                        id = DocumentConverter.toDocument(idNode);
                                    }
                                } catch (StackOverflowError ex) {
                                    throw new JsonParseException("id object is too complex", startPos, startLine + 1, startPos - startLineStart + 1);
                                }
                            } else {
                                // Scalar ids go through parseValue with a frame that has no node,
                                // so the temporary field has no parent. Only its value is kept.
                                FieldNode f = this.parseValue(new ParseFrame(null, null), "");
                                id = f == null ? null : f.getValue();
                            }

                            // An id that no reader recognised, or an explicit null value, leaves
                            // id null. For example, DBRef("c", null) fails with the
                            // 2-or-3-arguments message.
                            if (collectionName != null && id != null) {
                                this.skipWhitespace();
                                if (this.atEnd()) {
                                    throw new JsonParseException("Unterminated DBRef", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                                } else {
                                    ch = this.text.charAt(this.pos);
                                    if (ch == ',') {
                                        this.advance();
                                        this.skipWhitespace();
                                        if (this.atEnd()) {
                                            throw new JsonParseException("Expecting database name for DBRef", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                                        }
                                        jt = this.readArgument();
                                        // A bare null as the third argument is the same as giving
                                        // no database. Any other bare token is rejected.
                                        if (!jt.quoted && "null".equals(jt.value)) {
                                            databaseName = null;
                                        } else {
                                            if (!jt.quoted) {
                                                throw new JsonParseException("DBRef 3rd parameter must be a string", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                                            }
                                            databaseName = jt.value;
                                        }
                                        this.skipWhitespace();
                                        if (this.atEnd()) {
                                            throw new JsonParseException("Unterminated DBRef", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                                        }
                                        ch = this.text.charAt(this.pos);
                                    }
                                    if (ch != ')') {
                                        throw new JsonParseException("Unexpected character (expecting closing ')' of DBRef. DBRef needs 2 or 3 arguments", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                                    } else {
                                        DBRef dbRef;
                                        if (databaseName == null) {
                                            dbRef = new DBRef(collectionName, id);
                                        } else {
                                            dbRef = new DBRef(databaseName, collectionName, id);
                                        }
                                        this.advance();
                                        return dbRef;
                                    }
                                }
                            } else {
                                throw new JsonParseException("DBRef needs 2 or 3 arguments", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads three Binary shapes. Binary() gives an empty buffer under the generic binary subtype.
     * Binary(Buffer.from(data, "hex" or "base64"), subtype) takes its subtype as the required
     * second argument. Binary.createFromHexString(...) and Binary.createFromBase64(...) take an
     * optional subtype after the data, which defaults to 0.
     */
    private Binary parseBinary() throws JsonParseException {
        pos += "Binary".length();
        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Unexpected end of input", pos, (line + 1), (pos - lineStart + 1));
        }

        if (text.charAt(pos) == '(') {
            advance();
            skipWhitespace();

            if (atEnd()) {
                throw new JsonParseException("Missing Buffer of Binary", pos, (line + 1), (pos - lineStart + 1));
            }

            byte[] internalBuffer;
            // An immediate ')' returns before any subtype is read, so "Binary()" needs no second
            // argument.
            if (text.charAt(pos) == ')') {
                advance();
                return new Binary(BsonBinarySubType.BINARY, new byte[0]);
            } else if (text.startsWith("Buffer.from", pos)) {
                pos += "Buffer.from".length();

                skipWhitespace();
                if (atEnd() || text.charAt(pos) != '(') {
                    throw new JsonParseException("Missing opening '(' of Buffer.from", pos, (line + 1), (pos - lineStart + 1));
                }
                advance();

                skipWhitespace();
                List<JsonToken> args = readArguments();
                if (args.size() != 2) {
                    throw new JsonParseException("Expected to get 2 Binary arguments", pos, (line + 1), (pos - lineStart + 1));
                }
                if (args.stream().anyMatch(token -> !token.quoted)) {
                    throw new JsonParseException("Expected Buffer.from arguments as String", pos, (line + 1), (pos - lineStart + 1));
                }
                String data = args.get(0).value;
                if (("hex".equalsIgnoreCase(args.get(1).value))) {
                    try {
                        // Guava's base16 accepts uppercase digits only, so the data is uppercased
                        // first. "0aff" becomes "0AFF" and decodes to the two bytes 0x0A and 0xFF.
                        // A string of odd length still fails.
                        internalBuffer = BaseEncoding.base16().decode(data.toUpperCase(Locale.ENGLISH));
                    } catch (Exception ex) {
                        throw new JsonParseException("Buffer.from: invalid hexadecimal binary data", pos, (line + 1), (pos - lineStart + 1));
                    }
                } else if (("base64".equalsIgnoreCase(args.get(1).value))) {
                    try {
                        internalBuffer = Base64.getDecoder().decode(data);
                    } catch (Exception ex) {
                        throw new JsonParseException("Buffer.from: invalid binary data. It must be a base64 String", pos, (line + 1), (pos - lineStart + 1));
                    }
                } else {
                    throw new JsonParseException("Unexpected binary representation. Expected hex or base64", pos, (line + 1), (pos - lineStart + 1));
                }

                // After Buffer.from's arguments, one character is skipped without being checked.
                // It is expected to be the ',' before the subtype.
                skipWhitespace();
                advance();
                skipWhitespace();
            } else {
                throw new JsonParseException("Missing Buffer of Binary", pos, (line + 1), (pos - lineStart + 1));
            }

            byte subtype;
            // The subtype must be a bare integer from 0 to 255. A quoted value such as "0" is
            // rejected.
            JsonToken arg = readArgument();
            if (arg.quoted) {
                throw new JsonParseException("Binary: second argument must be numeric and signals the binary type", pos, (line + 1), (pos - lineStart + 1));
            }
            try {
                int subtypeNumber = Integer.parseInt(arg.value);
                if ((subtypeNumber < 0) || (subtypeNumber > 255)) {
                    throw new JsonParseException("Binary: second argument (subtype) must be a Number between 0 and 255 inclusive", pos, (line + 1), (pos - lineStart + 1));
                }
                // Values above 127 wrap when cast to byte: 128 is stored as -128 and 255 as -1,
                // and the same 8 bits keep the subtype.
                subtype = (byte) subtypeNumber;
            } catch (NumberFormatException ne) {
                throw new JsonParseException("Binary: second argument must be numeric and signals the binary type", pos, (line + 1), (pos - lineStart + 1));
            }

            skipWhitespace();
            if (atEnd() || (text.charAt(pos) != ')')) {
                throw new JsonParseException("Missing closing ')' of Binary", pos, (line + 1), (pos - lineStart + 1));
            }

            advance();
            return new Binary(subtype, internalBuffer);
        } else if (text.charAt(pos) == '.') {
            advance();
            skipWhitespace();
            if (atEnd()) {
                throw new JsonParseException("Missing function call on Binary", pos, (line + 1), (pos - lineStart + 1));
            }

            String functionName;
            if (text.startsWith("createFromHexString", pos)) {
                functionName = "createFromHexString";
            } else if (text.startsWith("createFromBase64", pos)) {
                functionName = "createFromBase64";
            } else {
                throw new JsonParseException("Expecting 'createFromHexString' or 'createFromBase64'", pos, (line + 1), (pos - lineStart + 1));
            }

            pos += functionName.length();
            skipWhitespace();

            if (atEnd() || (text.charAt(pos) != '(')) {
                throw new JsonParseException("Missing opening '('", pos, (line + 1), (pos - lineStart + 1));
            }

            advance();
            skipWhitespace();
            List<JsonToken> args = readArguments();
            if ((args.size() < 1)) {
                throw new JsonParseException("Missing arguments", pos, (line + 1), (pos - lineStart + 1));
            }

            if (!(args.get(0).quoted)) {
                throw new JsonParseException("Expected first function argument to be a string", pos, (line + 1), (pos - lineStart + 1));
            }

            String data = args.get(0).value;
            byte[] internalBuffer;
            if ("createFromHexString".equalsIgnoreCase(functionName)) {
                try {
                    internalBuffer = BaseEncoding.base16().decode(data.toUpperCase(Locale.ENGLISH));
                } catch (Exception ex) {
                    throw new JsonParseException("createFromHexString: invalid hexadecimal binary data", pos, (line + 1), (pos - lineStart + 1));
                }
            } else if ("createFromBase64".equalsIgnoreCase(functionName)) {
                try {
                    internalBuffer = Base64.getDecoder().decode(data);
                } catch (Exception ex) {
                    throw new JsonParseException("createFromBase64: invalid binary data. It must be a base64 String", pos, (line + 1), (pos - lineStart + 1));
                }
            } else {
                throw new JsonParseException("Unexpected function call", pos, (line + 1), (pos - lineStart + 1));
            }

            // The subtype stays 0 unless a second argument is present. That argument follows the
            // same bare 0-to-255 rule as in the Buffer.from form.
            byte subtype = 0;
            if (args.size() == 2) {
                if (args.get(1).quoted) {
                    throw new JsonParseException("Binary: second argument must be numeric and signals the binary type", pos, (line + 1), (pos - lineStart + 1));
                }
                try {
                    int subtypeNumber = Integer.parseInt(args.get(1).value);
                    if ((subtypeNumber < 0) || (subtypeNumber > 255)) {
                        throw new JsonParseException("Binary: second argument (subtype) must be a Number between 0 and 255 inclusive", pos, (line + 1), (pos - lineStart + 1));
                    }

                    subtype = (byte) subtypeNumber;
                } catch (NumberFormatException ne) {
                    throw new JsonParseException("Binary: second argument must be numeric and signals the binary type", pos, (line + 1), (pos - lineStart + 1));
                }
            }

            return new Binary(subtype, internalBuffer);
        } else {
            throw new JsonParseException("Expected '(' or '.'", pos, (line + 1), (pos - lineStart + 1));
        }
    }

    /**
     * Reads BinData(subtype, data). The subtype is parsed from the first argument whether or not
     * it was quoted. Quoted data is decoded as base64, while bare data is decoded as base16
     * exactly as written, so a bare value must already be in uppercase hex.
     */
    private Binary parseBinData() throws JsonParseException {
        pos += "BinData".length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(' of BinData", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            this.advance();
            int startPos = this.pos;
            int startLine = this.line;
            int startLineStart = this.lineStart;
            byte subtype;
            JsonToken jt;
            // Only the token's text is kept, so BinData("0", ...) and BinData(0, ...) give the
            // same subtype.
            String subtypeString = this.readArgument().value;

            this.skipWhitespace();
            if ((this.atEnd()) || (this.text.charAt(this.pos) != ',')) {
                throw new JsonParseException("BinData: expecting second argument", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            try {
                int subtypeNumber = Integer.parseInt(subtypeString);
                if ((subtypeNumber < 0) || (subtypeNumber > 255)) {
                    throw new JsonParseException("BinData: first argument (subtype) must be a Number between 0 and 255 inclusive", startPos, startLine + 1, startPos - startLineStart + 1);
                }

                subtype = (byte) subtypeNumber;
            } catch (NumberFormatException ne) {
                throw new JsonParseException("BinData: first argument must be numeric and signals the binary type", startPos, startLine + 1, startPos - startLineStart + 1);
            }

            // The check above guarantees the character here is the ',' between the arguments.
            this.advance();
            this.skipWhitespace();
            if (this.atEnd()) {
                throw new JsonParseException("BinData: expecting second argument", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            } else {

                startPos = this.pos;
                startLine = this.line;
                startLineStart = this.lineStart;
                jt = this.readArgument();

                String data = jt.value;
                this.skipWhitespace();
                if (this.atEnd()) {
                    throw new JsonParseException("BinData: unexpected end of JSON text", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else if (this.text.charAt(this.pos) != ')') {
                    throw new JsonParseException("BinData: expecting closing ')'", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else {
                    this.advance();

                    byte[] binData;
                    // Whether the data was quoted picks the encoding. BinData(0, "AQID") decodes
                    // as base64 to the bytes 1, 2, 3.
                    if (!jt.quoted) {
                        try {
                            binData = BaseEncoding.base16().decode(data);
                        } catch (Exception ex) {
                            throw new JsonParseException("BinData: invalid hexadecimal binary data", startPos, startLine + 1, startPos - startLineStart + 1);
                        }
                    } else {
                        try {
                            binData = Base64.getDecoder().decode(data);
                        } catch (Exception ex) {
                            throw new JsonParseException("BinData: invalid binary data. It must be a base64 String", startPos, startLine + 1, startPos - startLineStart + 1);
                        }
                    }

                    return new Binary(subtype, binData);
                }
            }
        }
    }

    /**
     * Reads HexData(subtype, "hex"). It follows the BinData argument rules, except that the data
     * must be quoted and is always hex, uppercased before decoding.
     */
    private Binary parseHexData() throws JsonParseException {
        pos += "HexData".length();
        skipWhitespace();

        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(' of HexData", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            this.advance();
            int startPos = this.pos;
            int startLine = this.line;
            int startLineStart = this.lineStart;
            byte subtype;
            JsonToken jt;
            int subtypeNumber;
            String subtypeString = this.readArgument().value;

            this.skipWhitespace();
            if ((this.atEnd()) || (this.text.charAt(this.pos) != ',')) {
                throw new JsonParseException("HexData: expecting second argument", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            try {
                subtypeNumber = Integer.parseInt(subtypeString);
                if ((subtypeNumber < 0) || (subtypeNumber > 255)) {
                    throw new JsonParseException("HexData: first argument (subtype) must be a Number between 0 and 255 inclusive", startPos, startLine + 1, startPos - startLineStart + 1);
                }

                subtype = (byte) subtypeNumber;
            } catch (NumberFormatException ne) {
                throw new JsonParseException("HexData: first argument (subtype) must be a Number between 0 and 255 inclusive", startPos, startLine + 1, startPos - startLineStart + 1);
            }

            this.advance();
            this.skipWhitespace();
            if (this.atEnd()) {
                throw new JsonParseException("HexData: expecting second argument", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            } else {

                startPos = this.pos;
                startLine = this.line;
                startLineStart = this.lineStart;
                jt = this.readArgument();

                String hexData = jt.value;
                this.skipWhitespace();
                if (this.atEnd()) {
                    throw new JsonParseException("HexData: unexpected end of JSON text", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else if (this.text.charAt(this.pos) != ')') {
                    throw new JsonParseException("HexData: expecting closing ')'", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else {
                    this.advance();

                    byte[] binData;
                    // A bare hex token is rejected here, after the closing ')' has already been
                    // consumed.
                    if (!jt.quoted) {
                        throw new JsonParseException("HexData: hex value must be given as string", startPos, startLine + 1, startPos - startLineStart + 1);
                    } else {
                        try {
                            String normalized = hexData.toUpperCase();
                            binData = BaseEncoding.base16().decode(normalized);

                        } catch (Exception ex) {
                            throw new JsonParseException("HexData: invalid hex data", startPos, startLine + 1, startPos - startLineStart + 1);
                        }

                        return new Binary(subtype, binData);
                    }
                }
            }
        }
    }

    /**
     * Reads MD5("hex") into the MD5 binary subtype. The '(' must follow the keyword directly,
     * because no whitespace is skipped between them. The decoded length is not checked, so any
     * even-length hex string is accepted.
     */
    private Binary parseMd5() throws JsonParseException {
        pos += "MD5".length();
        if (atEnd() || (text.charAt(pos) != '(')) {
            throw new JsonParseException("Missing opening '(' of MD5", pos, (line + 1), (pos - lineStart + 1));
        }

        advance();
        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Missing argument", pos, (line + 1), (pos - lineStart + 1));
        }
        JsonToken jt = readArgument();
        if (!jt.quoted) {
            throw new JsonParseException("Argument of MD5 must be of type hexadecimal string", pos, (line + 1), (pos - lineStart + 1));
        }

        byte[] internalBuffer;
        try {
            // The argument is uppercased because Guava's base16 decodes only uppercase digits.
            internalBuffer = BaseEncoding.base16().decode(jt.value.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ex) {
            throw new JsonParseException("Argument of MD5 must be of type hexadecimal string", pos, (line + 1), (pos - lineStart + 1));
        }

        skipWhitespace();
        if (atEnd() || (text.charAt(pos) != ')')) {
            throw new JsonParseException("Missing closing ')' of MD5", pos, (line + 1), (pos - lineStart + 1));
        }

        advance();
        return new Binary(BsonBinarySubType.MD5, internalBuffer);
    }

    /**
     * Reads Code(...). An empty argument list gives empty code. One argument gives plain code,
     * taken from its token text whether quoted or not. A second argument must be a document, and
     * it turns the result into CodeWithScope, with the scope converted to an org.bson Document.
     */
    private CodeResult parseCode() throws JsonParseException {
        pos += "Code".length();
        skipWhitespace();

        if (atEnd() || (text.charAt(pos) != '(')) {
            throw new JsonParseException("Missing opening '(' of Code", pos, (line + 1), (pos - lineStart + 1));
        }
        advance();


        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Missing argument", pos, (line + 1), (pos - lineStart + 1));
        }

        // "Code()" and "Code( )" both yield plain code with an empty source.
        if (text.charAt(pos) == ')') {
            advance();
            return new CodeResult(new Code(""));
        }

        JsonToken arg = readArgument();
        skipWhitespace();

        // A single argument followed by ')' ends the form here. Anything else must be the ',' that
        // introduces the scope.
        if (!atEnd() && text.charAt(pos) == ')') {
            advance();
            return new CodeResult(new Code(arg.value));
        }

        if (atEnd() || text.charAt(pos) != ',') {
            throw new JsonParseException("Missing comma after first argument of Code", pos, (line + 1), (pos - lineStart + 1));
        }
        advance();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '{') {
            throw new JsonParseException("Second argument of Code must be a document", pos, (line + 1), (pos - lineStart + 1));
        }

        JsonDocument doc;
        try {
            // Any error inside the scope document is replaced by one generic message at the
            // current position. The scope's own error message and location are lost.
            doc = this.parseObject();
        } catch (JsonParseException e) {
            throw new JsonParseException("Scope must be a JSON object", pos, (line + 1), (pos - lineStart + 1));
        }
        if (doc == null) {
            throw new JsonParseException("Scope must be a JSON object", pos, (line + 1), (pos - lineStart + 1));
        }

        skipWhitespace();
        if (atEnd() || text.charAt(pos) != ')') {
            throw new JsonParseException("Missing closing ')' of Code", pos, (line + 1), (pos - lineStart + 1));
        }
        advance();

        Document document = DocumentConverter.toDocument(doc);
        return new CodeResult(new CodeWithScope(arg.value, document));
    }

    /**
     * Reads CodeWScope(function..., {scope}). The first argument must start with the literal text
     * function and is read by readFunction. Without a second argument, the scope is an empty
     * Document.
     */
    private CodeWithScope parseCodeWithScope() throws JsonParseException {
        this.pos += "CodeWScope".length();
        this.skipWhitespace();
        if (this.atEnd() || this.text.charAt(this.pos) != '(') {
            throw new JsonParseException("Missing opening '(' of CodeWScope", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            String code;
            char ch;
            advance();

            skipWhitespace();
            if (atEnd() || (!text.startsWith("function", pos))) {
                throw new JsonParseException("Missing function declaration of CodeWScope", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            code = readFunction();
            skipWhitespace();
            if (atEnd()) {
                throw new JsonParseException("Missing scope for CodeWScope", this.pos, line + 1, this.pos - lineStart + 1);
            }

            ch = this.text.charAt(this.pos);
            if (ch != ',') {
                // A ')' straight after the function closes the form with an empty scope. Any other
                // character besides ',' is an error.
                if (ch == ')') {
                    advance();
                    return new CodeWithScope(code, new Document());
                }
                throw new JsonParseException("Missing scope for CodeWScope", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            }

            advance();
            int startPos = this.pos;
            int startLine = this.line;
            int startLineStart = this.lineStart;
            JsonDocument doc;
            try {
                doc = this.parseObject();
            } catch (JsonParseException ne) {
                throw new JsonParseException("Scope must be a JSON object", startPos, startLine + 1, startPos - startLineStart + 1);
            }

            // parseObject gives null only when nothing but whitespace is left. That case still
            // reaches the ')' check below and fails there.
            Document document = doc == null ? new Document() : DocumentConverter.toDocument(doc);
            this.skipWhitespace();
            if (this.atEnd() || this.text.charAt(this.pos) != ')') {
                throw new JsonParseException("Missing closing ')' of CodeWScope", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            } else {
                this.advance();
                return new CodeWithScope(code, document);
            }
        }
    }

    /**
     * Reads a /pattern/flags literal. It finds the closing slash, collects the trailing flag
     * letters, and compiles the unescaped pattern to check it is valid. Known flags are folded
     * into Java flag bits for that check. It returns the pattern text together with all the flag
     * letters as written.
     */
    private BsonRegularExpression parseRegex() throws JsonParseException {
        int startPos = this.pos;
        int startLine = this.line;
        int startLineStart = this.lineStart;
        if (this.text.charAt(this.pos) != '/') {
            throw new JsonParseException("Regex must start with a '/'", this.pos, this.line + 1, this.pos - this.lineStart + 1);
        } else {
            this.pos++;
            if (this.atEnd()) {
                throw new JsonParseException("Missing closing '/' for regex", this.pos, this.line + 1, this.pos - this.lineStart + 1);
            } else {
                int start = this.pos;

                int end = -1;
                int bcount;
                int j;
                // the closing '/' is the first one preceded by an even number of backslashes
                for (int i = start; (i = this.text.indexOf('/', i)) != -1; i++) {
                    bcount = 0;

                    // The backward count stops at the first non-backslash, and the opening '/' is
                    // always such a character, so j never drops below it. For "/a\/b/i" the '/' at
                    // index 3 has one backslash before it and is skipped. The '/' at index 5 has
                    // none, so the pattern is "a\/b".
                    for (j = i - 1; this.text.charAt(j) == '\\'; --j) {
                        ++bcount;
                    }

                    if (bcount % 2 == 0) {
                        end = i;
                        break;
                    }
                }

                if (end == -1) {
                    throw new JsonParseException("Missing closing '/' for regex", this.pos, this.line + 1, this.pos - this.lineStart + 1);
                } else {
                    String s = this.text.substring(this.pos, end);
                    // advanceTo moves the position past the closing '/'. The loop below then reads
                    // the flag letters.
                    this.advanceTo(end + 1);
                    int flags = 0;
                    StringBuilder options = new StringBuilder();

                    // Every letter after the closing slash is appended to options, whether or not
                    // FlagUtils knows it. 'g' is named separately so it is kept even if isLetter
                    // rejects it. Only letters that FlagUtils maps to a non-zero value affect
                    // compilation.
                    while (!this.atEnd()) {
                        char ch = this.text.charAt(this.pos);
                        int flag = FlagUtils.flagOf(ch);

                        // Flags known to FlagUtils are OR-ed together as java.util.regex flag
                        // bits.
                        if (flag != 0) {
                            flags |= flag;
                        } else if (ch != 'g' && !this.isLetter(ch)) {
                            // the character after the flags stays unread, a newline included
                            break;
                        }

                        options.append(ch);
                        this.advance();
                    }

                    Pattern p;

                    try {
                        // unescape can throw StringIndexOutOfBoundsException on some
                        // inputs, so that exception is reported like a syntax error.
                        p = Pattern.compile(JsonText.unescape(s), flags);
                    } catch (PatternSyntaxException | StringIndexOutOfBoundsException ex) {
                        throw new JsonParseException("The provided pattern is not valid: "
                                + (ex instanceof PatternSyntaxException ? ((PatternSyntaxException) ex).getDescription() : ""), startPos, startLine + 1, startPos - startLineStart + 1);
                    } catch (IllegalArgumentException ne) {
                        // Pattern.compile throws IllegalArgumentException for unsupported flag
                        // bits. PatternSyntaxException extends that class, so the earlier catch
                        // must stay first to keep the syntax description in the message.
                        throw new JsonParseException("Could not compile regex", startPos, startLine + 1, startPos - startLineStart + 1);
                    }

                    // p.pattern() returns the string given to compile, so the stored pattern is
                    // the unescaped text, not the raw slice between the slashes.
                    return new BsonRegularExpression(p.pattern(), options.toString());
                }
            }
        }
    }

    /**
     * A new resolver is built from the current application hashtag definitions each time a hashtag
     * is read. Being protected, the method can be overridden to supply other definitions.
     */
    protected HashtagResolver newHashtagResolver() {
        return new HashtagResolver(AppProperties.getInstance().getHashtagDefinitions());
    }

    /**
     * Reads '#' followed by letters, digits and underscores, and resolves that text, '#' included,
     * to a JSON definition. An unknown hashtag always throws; only the message differs by mode. A
     * known one is recorded in hashtags, and its definition is parsed into an unnamed
     * DocumentNode. The result is a Pair of the hashtag text and that node.
     */
    private Pair parseHashtag() throws JsonParseException {
        HashtagResolver hashtagResolver = newHashtagResolver();
        int startPos = this.pos;
        this.pos++;

        // The name ends at the first character that is not a letter, digit or '_'. For "#my_tag1,"
        // it is "#my_tag1", and the ',' is left for parseTokens.
        while (!this.atEnd()) {
            char ch = this.text.charAt(this.pos);
            if (!this.isLetter(ch) && !this.isDigit(ch) && ch != '_') {
                break;
            }
            this.pos++;
        }

        String hashstring = this.text.substring(startPos, this.pos);
        String hashText = hashtagResolver.resolve(hashstring);

        if (hashText == null && !strictHashtags) {
            throw new JsonParseException("Unrecognized / incorrect hashtag", startPos, this.line + 1, startPos - this.lineStart + 1);
        } else if (hashText == null && strictHashtags) {
            throw new JsonParseException("Unrecognized / incorrect hashtag - " + hashstring, startPos, this.line + 1, startPos - this.lineStart + 1);
        } else {
            hashtags.add(hashstring);

            // The definition is parsed by a separate parser in inline mode with untyped numbers.
            // Hashtags nested in a definition are therefore expanded, but they are recorded in
            // that parser's set, not in this one.
            JsonDocument resolvedDocument = new ShellJsonParser().parseDocumentSimple(hashText, false);

            // Fields are moved into a fresh unnamed node so that the caller can set the parent and
            // name without changing the parsed JsonDocument's type.
            DocumentNode dn = new DocumentNode("");
            for (FieldNode fieldNode : (List<FieldNode>) resolvedDocument.getFields()) {
                dn.addField(fieldNode);
            }

            return Pair.create(hashstring, dn);
        }
    }
}
