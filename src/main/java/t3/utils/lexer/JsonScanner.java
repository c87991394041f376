/*
 * Scans JSON text extended with constructor calls such as Date(...), ISODate(...), NumberInt(...),
 * NumberLong(...), Int32(...) and Decimal128(...), and with regex literals, function declarations
 * and '+'-joined strings. All readers share one cursor, pos, over text, along with line and
 * lineStart. Each reader starts at pos and leaves pos just after what it consumed. Errors are
 * raised as JsonParseException carrying the offset, a 1-based line and a 1-based column. reset
 * must be called before reading. Comment skipping happens only inside advance, and only while
 * skipComments is set. The four date formatters are static, so every instance shares them.
 */
package t3.utils.lexer;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;

import t3.utils.NumberFormatter;
import t3.utils.FlagUtils;
import t3.utils.JsonText;
import t3.utils.NumberClasses;
import t3.utils.k.DateFormatters;

/** This class traverses over JSON text. For this, it needs to keep some
 *  bookkeeping to transform the usual char position to line/pos positions
 *  needed by error reporting.  */
public class JsonScanner {
    
    /**
     * The text being scanned; reset replaces it.
     */
    protected String text;
    /**
     * Index of the next unread character. It is -1 until reset, and advanceTo rejects a negative
     * value.
     */
    protected int pos = -1;
    /**
     * Zero-based count of newlines passed. Errors report line + 1 and column pos - lineStart + 1.
     * For "a\nbc" with pos at 'c' (3), lineStart is 2, so the column is 2.
     */
    protected int line = 0;
    protected int lineStart = 0;
    /**
     * The quote character that advance is currently inside, or 0 outside quotes. It keeps comment
     * markers inside strings from being skipped.
     */
    protected char quoteChar = 0;
    /**
     * Comment state carried from one advance call to the next.
     */
    protected boolean inLineComment = false;
    protected boolean inBlockComment = false;
    /**
     * True on a new instance but cleared by reset. After reset, advance skips no comments unless
     * this is set again.
     */
    protected boolean skipComments = true;
    /**
     * Read only by readNumber, where it makes small integers come back as Integer instead of
     * Double.
     */
    protected boolean preferInt = false;
    
    /**
     * Fallback parsers used by tryParseInstant, in the order dateFormatter, isoDateFormatter,
     * zonedDateFormatter, offsetDateFormatter.
     */
    private static DateTimeFormatter dateFormatter;
    private static DateTimeFormatter isoDateFormatter;
    private static DateTimeFormatter zonedDateFormatter;
    private static DateTimeFormatter offsetDateFormatter;

    // Default to UTC; configureFormatters can change the time zone later.
    static {
        configureFormatters("UTC");
    }
    
    /**
     * Rebuilds all four formatters for the given default zone id. Because the fields are static,
     * this changes date parsing for every scanner.
     */
    public static void configureFormatters(String defTimezoneId) {
        dateFormatter = DateFormatters.dateFormatter(defTimezoneId);
        isoDateFormatter = DateFormatters.isoDateFormatter(defTimezoneId);
        offsetDateFormatter = DateFormatters.offsetDateFormatter(defTimezoneId);
        zonedDateFormatter = DateFormatters.zonedDateFormatter(defTimezoneId);
    }
    
    /**
     * Rewinds to offset 0 of the new text and clears quote, comment and line state. preferInt is
     * left as it was.
     */
    protected void reset(String text) {
        this.text = text;
        this.pos = 0;
        this.quoteChar = 0;
        this.inLineComment = false;
        this.inBlockComment = false;
        this.skipComments = false;
        this.lineStart = 0;
        this.line = 0;
    }      

    /**
     * Null gives false. Otherwise the trimmed text is read with readFunction from offset 0, and
     * any JsonParseException gives false. readFunction returns at the body's closing brace, so
     * only text up to that brace is examined.
     */
    public static boolean isValid(String text) {
        if (text == null) {
            return false;
        }
        JsonScanner scanner = new JsonScanner();
        scanner.reset(text.trim());
        try {
            scanner.readFunction();
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    
    /**
     * Returns the raw source of a function declaration, from pos through the brace that closes its
     * body, and leaves pos after that brace. pos must sit at the keyword. Strings and comments are
     * tracked here with locals while pos is stepped directly, so advance's comment skipping plays
     * no part until the final brace.
     */
    protected String readFunction() throws JsonParseException {
        var start = pos;
        // The keyword is skipped by its length, not compared.
        pos += "function".length();
        if (atEnd()) {
            throw new JsonParseException("Missing opening '(' of function declaration", 
                pos, line + 1, pos - lineStart + 1);
        }
        // The first ')' after the keyword closes the parameter list, and no brace may come before
        // it. For example, "function(a{)" fails because '{' comes before ')'.
        var closeParenIndex = text.indexOf(')', pos);
        var openBraceIndex = text.indexOf('{', pos);
        var closeBraceIndex = text.indexOf('}', pos);
        if (closeParenIndex == -1 || (openBraceIndex >= 0 && openBraceIndex < closeParenIndex)
                || (closeBraceIndex >= 0 && closeBraceIndex < closeParenIndex)) {
            throw new JsonParseException("Missing closing ')' of function declaration", 
                pos, line + 1, pos - lineStart + 1);
        }
        advanceTo(closeParenIndex + 1);
        skipWhitespace();
        // After the parameter list and any whitespace, the body must open with '{'.
        if (atEnd() || text.charAt(pos) != '{') {
            throw new JsonParseException("Missing opening '{' of function body", 
                pos, line + 1, pos - lineStart + 1);
        }
        // These locals shadow the comment fields of the same name, so the scanner's own comment
        // state is untouched.
        int braceLevel = 0;
        boolean inString = false;
        boolean inLineComment = false;
        boolean inBlockComment = false;
        while (!atEnd()) {
            var c = text.charAt(pos);
            // pos is at least 1 here because the parameter list was passed, so the previous
            // character always exists.
            var p = text.charAt(pos - 1);
            if (isNewline(c)) {
                line++;
                lineStart = pos + 1;
                inLineComment = false;
            } else if (c == '"') {
                if (!inBlockComment && !inLineComment) {
                    // Only double quotes toggle string state, and a quote preceded by a backslash
                    // or an apostrophe does not toggle it.
                    if (p != '\\' && p != '\'') { 
                        inString = !inString;
                    }
                }
            } else if (c == '/') {
                if (!inString) {
                    // A second slash opens a line comment, which ends at the next newline (see the
                    // newline branch above).
                    if (p == '/' && !inBlockComment) {
                        inLineComment = true;
                    } else if (p == '*' && inBlockComment) {
                        inBlockComment = false;
                    }
                }
            } else if (c == '*') {
                if (!inString && p == '/' && !inBlockComment && !inLineComment) {
                    inBlockComment = true;
                } 
            } else if (c == '{') {
                if (!inString && !inBlockComment && !inLineComment) {
                    braceLevel += 1;
                }
            } else if (c == '}') {
                // Braces count only outside strings and comments. For "function(x){ if (x) {
                // return 1; } }" the level goes 1, 2, 1, 0, and the return happens at the last
                // brace.
                if (!inString && !inBlockComment && !inLineComment) {
                    braceLevel -= 1;
                    if (braceLevel <= 0) {
                        // The substring includes the keyword and the closing brace; advance then
                        // steps past the brace.
                        var s = text.substring(start, pos + 1);
                        advance();
                        return s;
                    }
                }
            }
            pos++;
        }
        // Text ended with braces still open.
        throw new JsonParseException("Missing closing '}' of function body", 
            pos, line + 1, pos - lineStart + 1);
    }
    
    /**
     * Maps the character after a backslash. 'u' comes back unchanged as a marker for
     * readUnicodeEscape. '\0' means the escape is unknown, and readUntil then keeps the backslash
     * and the character as written.
     */
    protected char unescapeChar(char c) {
        switch (c) {
            case '/': return '/';
            case '\\': return '\\';
            case '"': return '"';
            case '\'': return '\'';
            case 'n': return '\n'; 
            case 'r': return '\r'; 
            case 't': return '\t'; 
            case 'b': return '\b'; 
            case 'f': return '\f'; 
            case 'u': return 'u'; 
        }
        return '\0';
    }
    
    /**
     * Accepts ' or " only. The same character closes the string. readUntil resolves escapes and
     * consumes the closing quote, which is left out of the result.
     */
    protected String readQuotedString() throws JsonParseException {
        // read String constant, possibly enclosed in " or ', but omit quotes
        var start = text.charAt(pos);
        if (start != '"' && start != '\'') {
            throw new JsonParseException("Illegal string marker", pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip starting quote
        return readUntil(c -> c == start).getFirst();
    }
    
    /**
     * Backticks count as quotes only for readConcatenatedString and advance, not for
     * readQuotedString, readKey or readArgument.
     */
    private boolean isQuoteChar(char c) {
        return c == '"' || c == '\'' || c == '`';
    }
    
    /**
     * Reads one quoted string and any further ones joined by '+', each with its own quote
     * character. For example, 'ab' + "cd" + `e` gives "abcd" + "e" = "abcde". Whitespace after the
     * last piece is consumed.
     */
    protected String readConcatenatedString() throws JsonParseException {
        var start = text.charAt(pos);
        if (!isQuoteChar(start)) {
            throw new JsonParseException("Illegal string marker", pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip starting quote
        StringBuilder sb = new StringBuilder();
        boolean moreStrings = false;
        do {
            final var quote = start;
            sb.append(readUntil(c -> c == quote).getFirst());
            skipWhitespace();
            // check for string concatenation
            if (pos >= text.length()) {
                break;
            }
            moreStrings = false;
            if (text.charAt(pos) == '+') {
                advance(); // skip +
                skipWhitespace();
                
                // At end a space stands in, so the quote test below fails and reports the
                // position.
                start = atEnd() ? ' ' : text.charAt(pos);
                if (!isQuoteChar(start)) {
                    throw new JsonParseException("Illegal string marker", pos, line + 1, pos - lineStart + 1);
                }
                advance(); // skip starting quote
                moreStrings = true;
            }
        } while (moreStrings);
        return sb.toString();
    }
    
    protected char readUnicodeEscape() throws JsonParseException {
        StringBuilder sb = new StringBuilder();
        var count = 0;
        while (!atEnd() && count < 4) {
            var c = text.charAt(pos);
            // A newline inside the four digits is counted and then ends the loop, so the count
            // check below rejects it.
            if (isNewline(c)) {
                line++;
                lineStart = pos + 1;
                break;
            }
            if (!isHexDigit(c)) {
                throw new JsonParseException("Not a unicode", pos, line + 1, pos - lineStart + 1);
            }
            sb.append(c);
            count++;
            advance();
        }
        if (count != 4) {
            throw new JsonParseException("Incomplete unicode", pos, line + 1, pos - lineStart + 1);
        }
        var code = 0;
        try {
            code = Integer.parseInt(sb.toString(), 16);
        } catch (NumberFormatException e) {
            throw new JsonParseException("Couldn't parse unicode value: " + e.getMessage(), 
                pos, line + 1, pos - lineStart + 1);
        }
        // Four hex digits never exceed 0xFFFF, so the cast keeps the whole value.
        return (char)code;
    }
    
    /**
     * Whitespace may come between "Date" and '('. DateArgs.parse interprets the arguments, and a
     * null result is reported as an invalid format. Errors use pos - 1, which is the closing ')'
     * consumed by readArguments.
     */
    protected Date readDate() throws JsonParseException {
        // read JSON date call Date(...)
        pos += "Date".length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip (
        var args = readArguments();
        Instant instant = null;
        try {
            instant = DateArgs.parse(args);
        } catch (DateTimeParseException e) {
            throw new JsonParseException("Invalid date format: " + e.getMessage(), 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        if (instant == null) {
            throw new JsonParseException("Invalid date format", pos - 1, line + 1, pos - lineStart + 1);
        }
        return Date.from(instant);
    }
    
    /**
     * This parses a flexible set of date formats.
     */
    public static Instant parseInstant(String s) {
        // Non-strict mode: epoch milliseconds and every formatter fallback are accepted.
        return tryParseInstant(s, false);
    }
    
    /**
     * IsoInstant is tried first, and in strict mode its result, null included, is final. Otherwise
     * a string of digits is read as epoch milliseconds and wins even over an ISO result; "1500" is
     * 1.5 seconds after the epoch. A non-numeric string with an ISO result returns that result.
     * Otherwise the four formatters are tried in order, and the first that parses wins.
     */
    private static Instant tryParseInstant(String s, boolean isoStrict) {
        Instant inst = IsoInstant.parse(s);
        if (isoStrict) {
            return inst;
        }
        try {
            // try to parse as epoch millis
            inst = Instant.ofEpochMilli(Long.parseLong(s));
        } catch (NumberFormatException e ) {
            // Non-numeric, but the ISO parse succeeded.
            if (inst != null) {
                return inst;
            }
            // not a number
        }
        
        // Each fallback runs only while nothing has parsed yet, so the formatter order decides
        // ambiguous strings.
        if (null == inst) {
            try {
                inst = dateFormatter.parse(s, Instant::from);
            } catch (DateTimeParseException e) {
                // parse failed
            }
        }

        if (null == inst) {
            try {
                inst = isoDateFormatter.parse(s, Instant::from);
            } catch (DateTimeParseException e) {
                // parse failed
            }
        }
        
        if (null == inst) {
            try {
                inst = zonedDateFormatter.parse(s, Instant::from);
            } catch (DateTimeParseException e) {
                // parse failed
            }
        }
        
        if (null == inst) {
            try {
                inst = offsetDateFormatter.parse(s, Instant::from);
            } catch (DateTimeParseException e) {
                // parse failed
            }
        }
        
        // Null when no parser accepted the string.
        return inst;        
    }
    
    /**
     * Parses text that begins with "ISODate(" into a Date, or returns null on any exception. The
     * scanner is built without reset, so its skipComments stays true.
     */
    public static Date parseISODate(String s) {
        var parser = new JsonScanner();
        parser.pos = 0;
        parser.text = s;
        try {
            return parser.readISODate();
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Unlike readDate, no whitespace is allowed between the name and '('.
     */
    protected Date readISODate() throws JsonParseException {
        // read JSON date call ISODate(...)
        pos += "ISODate".length();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Missing opening '(')", pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip (
        var args = readArguments();
        if (args.size() > 1) {
            throw new JsonParseException("Illegal number of arguments for ISODate", 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        // ISODate() with no arguments stands for the current time.
        if (args.isEmpty()) {
            // without parameters, use now as datetime
            return new Date();
        }

        // Strict mode: only the IsoInstant result counts, and digits are not taken as epoch
        // milliseconds.
        Instant inst = tryParseInstant(args.get(0).value, true);
        
        if (inst == null) {
            throw new JsonParseException("Invalid date format", pos - 1, line + 1, pos - lineStart + 1);
        }
        return Date.from(inst);
    }
    
    /**
     * Reads a /pattern/flags literal and compiles it. Escapes are resolved by JsonText.unescape
     * just before compiling. Compile errors point at the opening slash, using the position saved
     * on entry.
     */
    protected Pattern readRegex() throws JsonParseException {
        var start = pos;
        var startLine = line;
        var startLineStart = lineStart;
        if (text.charAt(pos) != '/') {
            throw new JsonParseException("Regex must start with a '/'", 
                pos, line + 1, pos - lineStart + 1);
        }
        pos++;
        if (atEnd()) {
            throw new JsonParseException("Missing closing '/' for regex", 
                pos, line + 1, pos - lineStart + 1);
        }
        var searchFrom = pos;
        var closeIndex = searchFrom;
        // A slash preceded by an odd number of backslashes is part of the pattern. In /a\/b/ the
        // first inner '/' has one backslash, so the search continues to the final '/'.
        while (true) {
            // Find the closing '/': a slash preceded by an odd number of
            // backslashes is escaped and skipped.
            closeIndex = text.indexOf('/', searchFrom);
            if (closeIndex == -1) {
                throw new JsonParseException("Missing closing '/' for regex", 
                    pos, line + 1, pos - lineStart + 1);
            }
            var count = 0;
            // The walk back always stops at the opening '/', at the latest, so it never runs below
            // index 0.
            while (text.charAt(closeIndex - count - 1) == '\\') {
                count++;
            }
            if (count % 2 == 0) {
                break;
            }
            searchFrom = closeIndex + 1;
        }
        var patternString = text.substring(pos, closeIndex);
        // advanceTo counts any newlines inside the pattern and does not skip comments.
        advanceTo(closeIndex + 1);
        var flags = 0;
        while (!atEnd()) {
            var c = text.charAt(pos);
            // A nonzero value from FlagUtils.flagOf is ORed into the compile flags. Other letters,
            // 'g' included, are consumed without effect.
            var f = FlagUtils.flagOf(c);
            if (f != 0) {
                flags |= f;
            } else if (c == 'g' || "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) >= 0) {
                // ignore the global flag and other letters (silently)
            } else {
                // the character after the flags stays unread, a newline included
                break;
            }
            advance();
        }
        try {
            // Syntax errors report the PatternSyntaxException description.
            // StringIndexOutOfBoundsException is caught with it and reports no description.
            return Pattern.compile(JsonText.unescape(patternString), flags);
        } catch (PatternSyntaxException | StringIndexOutOfBoundsException e) {
            throw new JsonParseException("The provided pattern is not valid: " 
                + ((e instanceof PatternSyntaxException) ? ((PatternSyntaxException)e).getDescription() : ""), 
                start, startLine + 1, start - startLineStart + 1);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Could not compile regex", 
                start, startLine + 1, start - startLineStart + 1);
        }
    }
    
    /**
     * Needs exactly one argument that Integer.parseInt accepts. readArguments strips quotes, so
     * NumberInt("5") and NumberInt(5) both give 5.
     */
    protected Integer readNumberInt() throws JsonParseException {
        // read JSON numberint call NumberInt(...)
        pos += "NumberInt".length();        
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Expecting a '(' for NumberInt", 
                pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip (
        var args = readArguments();
        if (args.isEmpty()) {
            throw new JsonParseException("Missing parameter for NumberInt", 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        if (args.size() > 1) {
            throw new JsonParseException("Too many parameters", 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        try {
            return Integer.parseInt(args.get(0).value);
        } catch (NumberFormatException e) {
            throw new JsonParseException("Illegal value for NumberInt", 
                pos - 1, line + 1, pos - lineStart + 1);
        }
    }


    protected Long readLong() throws JsonParseException {
        // Long(...) and NumberLong(...) differ only in their name, which readNamedLong skips and
        // uses in its messages.
        return readNamedLong("Long");
    }
    
    protected Long readNumberLong() throws JsonParseException {
        return readNamedLong("NumberLong");
    }
    
    /**
     * Reads exactly one argument as a long through Long.parseLong, so
     * NumberLong("9007199254740993") stays exact. Overflow or a non-integer raises "Illegal
     * value".
     */
    private Long readNamedLong(String name) throws JsonParseException {
        // read JSON numberlong call NumberLong(...)
        pos += name.length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException(String.format("Expecting a '(' for %s", name), 
                pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip (
        var args = readArguments();
        if (args.isEmpty()) {
            throw new JsonParseException(String.format("Missing parameter for %s", name), 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        if (args.size() > 1) {
            throw new JsonParseException("Too many parameters", 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        try {
            return Long.parseLong(args.get(0).value);
        } catch (NumberFormatException e) {
            throw new JsonParseException(String.format("Illegal value for %s", name), 
                pos - 1, line + 1, pos - lineStart + 1);
        }
    }
    
    protected Decimal128 readDecimal128() throws JsonParseException {
        // Decimal128(...) and NumberDecimal(...) share readNamedDecimal.
        return readNamedDecimal("Decimal128");
    }
    
    protected Decimal128 readNumberDecimal() throws JsonParseException {
        return readNamedDecimal("NumberDecimal");
    }
    
    /**
     * Reads exactly one argument as a Decimal128. Quoted and unquoted arguments take different
     * paths, as below.
     */
    private Decimal128 readNamedDecimal(String name) throws JsonParseException {
        // read JSON Decimal128 call Decimal128(...)
        pos += name.length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException(String.format("Expecting a '(' for %s", name), 
                pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip (
        var args = readArguments();
        if (args.isEmpty()) {
            throw new JsonParseException(String.format("Missing parameter for %s", name), 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        if (args.size() > 1) {
            throw new JsonParseException("Too many parameters", 
                pos - 1, line + 1, pos - lineStart + 1);
        }
        try {
            var arg = args.get(0);
            // decimal can be passed as numeric value, but that might already 
            // have discarded vital information
            if (arg.quoted) {
                return Decimal128.parse(arg.value);
            }
            // An unquoted argument goes through a double first. For example,
            // 1.23456789012345678901 keeps only about 17 significant digits.
            return Decimal128.parse(Double.toString(Double.parseDouble(arg.value)));
        } catch (NumberFormatException e) {
            throw new JsonParseException(String.format("Illegal value for %s", name), 
                pos - 1, line + 1, pos - lineStart + 1);
        }
    }
    
    /**
     * Reads one argument with readArgument and then requires ')' after optional whitespace, so
     * Int32(1, 2) fails at the comma with "Expecting a ')'".
     */
    protected Integer readInt32() throws JsonParseException {
        // read JSON int32 call
        pos += "Int32".length();
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != '(') {
            throw new JsonParseException("Expecting a '(' for Int32", 
                pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip (
        JsonToken token = readArgument();
        int value;
        try {
            value = Integer.parseInt(token.value);
        } catch (NumberFormatException e) {
            throw new JsonParseException("Illegal Int32 argument", 
                pos, line + 1, pos - lineStart + 1);
        }
        skipWhitespace();
        if (atEnd() || text.charAt(pos) != ')') {
            throw new JsonParseException("Expecting a ')' for Int32", 
                pos, line + 1, pos - lineStart + 1);
        }
        advance(); // skip )
        return value;
    }

    /**
     * Reads the longest run of number characters and picks a boxed type. An exponent or a dot
     * gives a Double, as does a value outside the long range. With preferInt, an int-range value
     * gives an Integer and a larger one a Long. Without preferInt, only values at or beyond the
     * int limits give a Long, and everything else is a Double.
     */
    protected Object readNumber() throws JsonParseException {
        // double vs int value
        // use full legal JSON charset to start number parsing
        var start = pos;
        skipNumberChars();
        var s = text.substring(start, pos);
        try {
            // first try double, then long, fallback to double
            if (s.contains("e") || s.contains("E")) {
                // support exponent notation
                return Double.parseDouble(s);
            }
            if (s.contains(".")) {
                // coming from a double
                return Double.parseDouble(s);
            }
            
            Long l = null;
            try {
                l = Long.parseLong(s);
            } catch (NumberFormatException e) {
                // ignore
            }
            
            // For example, "99999999999999999999" fails Long.parseLong and becomes the Double
            // 1.0E20.
            if (l == null) {
                // that was either a very big or very small number
                return Double.parseDouble(s);
            }
            
            if (preferInt) {
                if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE) {
                    return l.intValue();
                }
                return l;
            }
            
            // use long for very big or very small numbers
            if (l >= Integer.MAX_VALUE || l <= Integer.MIN_VALUE) {
                return l;
            }
            
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new JsonParseException("Illegal number value", 
                pos, line + 1, pos - lineStart + 1);
        }
    }

    /**
     * Reads the same character run as readNumber. NumberFormatter.toBigDecimal must accept it,
     * otherwise "Illegal number value" is thrown. The Number class is then chosen by
     * NumberClasses.typeOf from the literal text, and the result is passed through
     * NumberFormatter.normalize.
     */
    protected Object readTypedNumber() throws JsonParseException {
        // read typed number value
        var start = pos;
        skipNumberChars();
        var s = text.substring(start, pos);
        Number n;
        try {
            var decimal = NumberFormatter.toBigDecimal(s)
                .orElseThrow(() -> new JsonParseException("Illegal number value", 
                    pos, line + 1, pos - lineStart + 1));
            n = NumberFormatter.parse(decimal, NumberClasses.typeOf(s));
        } catch (NumberFormatException e) {
            throw new JsonParseException("Illegal number value", 
                pos, line + 1, pos - lineStart + 1);
        }
        return NumberFormatter.normalize(n);
    }
    
    /**
     * Greedy over signs, digits, dots and 'e'/'E', without checking order. "-1.5e+3," stops at the
     * comma, while "1-2" is taken whole and then fails to parse.
     */
    protected void skipNumberChars() {
        var count = text.length();
        while (pos < count) {
            var c = text.charAt(pos);
            // A newline ends the number unread, so whoever reads it next counts the line.
            if (!isNumberChar(c)) {
                break;
            }
            advance();
        }
    }

    /**
     * Returns the key and consumes the ':' after it, or returns null when only whitespace remains.
     * Unquoted keys are checked for emptiness, dots, listed punctuation and a leading digit. A
     * quoted key may be empty and contain anything.
     */
    protected String readKey() throws JsonParseException {
        // A key is either an unquoted name or a quoted string. Unquoted
        // names must not contain dots, special characters or start with
        // a digit.
        skipWhitespace();
        if (atEnd()) {
            return null;
        }
        
        boolean quoted = false;
        Predicate<Character> terminator;
        var start = text.charAt(pos);
        if (start == '"' || start == '\'') {
            // This is a quoted name. Keep going until the same character is
            // found again. Backslashed characters are unescaped.
            quoted = true;
            // The opening quote is skipped; readUntil then consumes up to and including the
            // matching quote and unescapes along the way.
            terminator = c -> c == start;
            advance();
        } else {
            // This is a non-quoted name. It will end either with a colon,
            // whitespace or the closing bracket. 
            terminator = c -> isBlank(c) || c == ':' || c == '}';
        } 
        
        // readUntil consumes the terminator and returns it as the second element, so c tells how
        // the key ended.
        var pair = readUntil(terminator);
        String s = pair.getFirst();
        var c = pair.getSecond();
        // An unquoted key ending at once, as in ":1" or "}", is rejected.
        if (!quoted && s.isEmpty()) {
            throw new JsonParseException("No key detected", 
                pos, line + 1, pos - lineStart + 1);
        }
        if (!quoted) {
            // no support for nesting field names by dots
            if (s.indexOf('.') >= 0) {
                throw new JsonParseException("Field names in dot notation need to be in quotes", 
                    pos, line + 1, pos - lineStart + 1);
            }
            // names with special characters always need to be quoted
            if (StringUtils.containsAny(s, "^°!\"§%&/()=?´`[]{\\*+'#-,;<>")) {
                throw new JsonParseException("Field names containing special characters/punctuation need to be in quotes", 
                    pos, line + 1, pos - lineStart + 1);
            }
            // s is non-empty here because of the check above.
            if (Character.isDigit(s.charAt(0))) {
                throw new JsonParseException("Field names starting with digits need to be in quotes",
                    pos, line + 1, pos - lineStart + 1);
            } 
        }
        // An unquoted key ended by '}' has no value.
        if (c == '}') {
            throw new JsonParseException("Detected key without value", 
                pos, line + 1, pos - lineStart + 1);
        }
        // A key ended by whitespace or a quote still needs ':' after optional whitespace. When c
        // is ':', the colon was already consumed.
        if (c != ':') {
            // check that it is followed by colon (after skipping white space)
            skipWhitespace();
            if (atEnd() || text.charAt(pos) != ':') {
                throw new JsonParseException("Expected a ':' after key", 
                    pos, line + 1, pos - lineStart + 1);
            }
            advance();
        }
        return s;
    }
    
    /**
     * Returns the whole text with backslash escapes resolved. For example, a\tb becomes a, a tab,
     * then b. Comments are kept, because reset clears skipComments.
     */
    public String parse(String text) throws JsonParseException {
        reset(text);
        return readRemaining().getFirst();
    }
    
    private Pair<String, Character> readRemaining() throws JsonParseException {
        // read everything since we know we do not have to interpret here.
        return readUntil(null);
    }
    
    /**
     * Collects characters up to the first unescaped one matching the terminator. The terminator is
     * consumed but not included, and is returned beside the text. A null terminator reads to the
     * end and returns '\0'. With a terminator, reaching the end throws "Unterminated string".
     */
    private Pair<String, Character> readUntil(Predicate<Character> terminator) throws JsonParseException {
        var sb = new StringBuilder();
        while (!atEnd()) {
            var c = text.charAt(pos);
            // The newline is counted before the terminator test, so a newline used as terminator
            // is still counted.
            if (isNewline(c)) {
                line++;
                lineStart = pos + 1;
            }
            if (c == '\\') {
                advance();
                if (atEnd()) {
                    throw new JsonParseException("Unterminated string", pos, line + 1, pos - lineStart + 1);
                }
                var escaped = unescapeChar(text.charAt(pos));
                // An unknown escape such as \d is kept as written, backslash included.
                if (escaped == '\0') {
                    sb.append('\\');
                    sb.append(text.charAt(pos));
                    advance();
                } else if (escaped == 'u') {
                    advance();
                    sb.append(readUnicodeEscape());
                    continue;
                } else {
                    if (isNewline(escaped)) {
                        line++;
                        lineStart = pos + 1;
                    }
                    sb.append(escaped);
                    advance();
                }
            } else {
                if (terminator != null && terminator.test(c)) {
                    advance();
                    return new Pair<String, Character>(sb.toString(), c);
                }
                sb.append(c);
                advance();
            }
        }
        if (terminator != null) {
            throw new JsonParseException("Unterminated string", 
                pos, line + 1, pos - lineStart + 1);
        }
        return new Pair<String, Character>(sb.toString(), '\0');
    }
    
    
    /**
     * Consumes arguments up to and including ')', after the caller has consumed '('. Commas are
     * skipped without checking their placement, so "(a,,b)" gives two arguments and "()" gives
     * none.
     */
    protected List<JsonToken> readArguments() throws JsonParseException {
        // Read single or comma separated values until closing bracket. 
        // At this level we only get simple string values, everything else
        // needs to verified and interpreted by the caller.
        // All strings are unquoted.
        List<JsonToken> args = new ArrayList<>();
        while (!atEnd()) {
            skipWhitespace();
            if (atEnd()) {
                throw new JsonParseException("Missing closing ')'", 
                    pos, line + 1, pos - lineStart + 1);
            }
            char c = text.charAt(pos);
            if (c == ',') {
                advance();
            } else if (c == ')') {
                advance();
                return args;
            } else {
                JsonToken token = readArgument();
                args.add(token);
            }
        }
        // Reached only when the text ends right after a consumed comma or argument.
        throw new JsonParseException("Expecting closing ')'", 
            pos, line + 1, pos - lineStart + 1);
    }
    
    /**
     * A quoted argument is unquoted and unescaped. An unquoted one ends at whitespace, ',' or ')',
     * which stays unread, and is taken verbatim. An unquoted argument that runs to the end of text
     * throws.
     */
    protected JsonToken readArgument() throws JsonParseException {
        skipWhitespace();
        if (atEnd()) {
            throw new JsonParseException("Unexpected end of JSON text", 
                pos, line + 1, pos - lineStart + 1);
        }
        JsonToken token = new JsonToken();
        char c = text.charAt(pos);
        if (c == '"' || c == '\'') {
            token.quoted = true;
            token.value = readQuotedString();
        } else {
            token.quoted = false;
            int start = pos;
            skipUntil(ch -> isBlank(ch) || ch == ',' || ch == ')');
            if (atEnd()) {
                throw new JsonParseException("Unexpected end of function argument", 
                    pos, line + 1, pos - lineStart + 1);
            }
            token.value = text.substring(start, pos);
        }
        return token;
    }

    /**
     * Character.isWhitespace is false for the three non-breaking spaces below, so they are added
     * here.
     */
    protected static boolean isBlank(char c) {
        if (Character.isWhitespace(c)) {
            return true;
        }
        if (isNonBreakingSpace(c)) {
            return true;
        }
        return false;
    }

    private static boolean isNonBreakingSpace(char c) {
        if (c == 0x00A0) return true; // no-break space
        if (c == 0x202f) return true; // narrow no-break space
        return c == 0x2007; // figure space
    }
    
    /**
     * Covers every character that may appear in a JSON number, without regard to order.
     */
    protected static boolean isNumberChar(char c) {
        // [+-]0-9.e[+-][0-9]
        return "-+.0123456789Ee".indexOf(c) >= 0;
    }
    
    protected static boolean isHexDigit(char c) {
        // 0-9a-fA-F
        return "0123456789abcdefABCDEF".indexOf(c) >= 0;
    }
    
    /**
     * Only '\n' counts as a line break, so "\r\n" counts once and a lone '\r' not at all.
     */
    protected static boolean isNewline(char c) {
        return c == '\n';
    }
    
    /**
     * True for the characters a number can start with, signs and the dot included, so negative
     * numbers are read as numbers.
     */
    protected static boolean isDigit(char c) {
        return "-+.0123456789".indexOf(c) >= 0;
    }

    protected static boolean isLetter(char c) {
        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) >= 0;
    }
    
    /**
     * Newlines are counted before the blank test, and '\n' is blank, so every skipped newline
     * advances line.
     */
    protected void skipWhitespace() {
        while (!atEnd()) {
            var c = text.charAt(pos);
            if (isNewline(c)) {
                line++;
                lineStart = pos + 1;
            }
            if (!isBlank(c)) {
                break;
            }
            advance();
        }
    }
    
    /**
     * Advances until the predicate matches or the text ends, counting newlines passed.
     */
    protected void skipUntil(Predicate<Character> terminator) {
        while (!atEnd()) {
            var c = text.charAt(pos);
            // A terminator stays unread, so a newline is counted only when it is passed.
            if (terminator.test(c)) {
                break;
            }
            if (isNewline(c)) {
                line++;
                lineStart = pos + 1;
            }
            advance();
        }
    }
    
    protected boolean atEnd() {
        return pos >= text.length();
    }
    
    /**
     * Moves directly to newPos, stopping at the end of text and counting newlines on the way. It
     * never skips comments.
     */
    protected void advanceTo(int newPos) throws JsonParseException {
        var count = text.length();
        if (pos < 0) {
            throw new JsonParseException("Illegal state", pos, line + 1, pos - lineStart + 1);
        }
        while (pos < newPos && pos < count) {
            if (isNewline(text.charAt(pos))) {
                line++;
                lineStart = pos + 1;
            }
            pos++;
        }
    }
    
    /**
     * Moves one character. When skipComments is set, it then passes over any comments that begin
     * at the new position and updates the quote state, so the caller lands on real content.
     */
    protected void advance() {
        var count = text.length();
        char c;
        pos += 1;
        if (pos < 0) {
            // guard against int overflow
            pos = 0;
        }
        if (!skipComments) {
            return;
        }
        // Each pass either consumes one comment character or stops at a character the caller must
        // read.
        while (pos < count) {
            c = text.charAt(pos);
            char next;
            if (pos + 1 < count) {
                next = text.charAt(pos + 1);
            } else {
                next = (char) 0;
            }
            // A line comment is consumed up to its newline. The newline stays unread and
            // uncounted, so the caller counts it.
            if (inLineComment) {
                if (isNewline(c)) {
                    inLineComment = false;
                    break;
                }
            } else if (inBlockComment) {
                if (c == '*' && next == '/') {
                    inBlockComment = false;
                    pos += 1;
                } else if (isNewline(c)) {
                    line += 1;
                    lineStart = pos + 1;
                }
            } else {
                // Inside a quote, only the closing quote is detected, and scanning stops so the
                // caller reads the character.
                if (quoteChar != 0) {
                    if (c == quoteChar && !isEscaped()) {
                        quoteChar = 0;
                    }
                    break;
                } else if (isQuoteChar(c) && !isEscaped()) {
                    quoteChar = c;
                    break;
                } else if (c == '/' && next == '/' && !isEscaped()) {
                    // The extra pos increment, plus the one at the loop's end, passes both
                    // characters of "//".
                    pos += 1;
                    inLineComment = true;
                } else if (c == '/' && next == '*' && !isEscaped()) {
                    pos += 1;
                    inBlockComment = true;
                } else {
                    break;
                }
            }
            pos += 1;
        }
    }

    /**
     * Counts the backslashes just before pos; an odd count means the character at pos is escaped.
     * Two backslashes before a quote are even, so that quote is not escaped.
     */
    private boolean isEscaped() {
        int count = 0;
        for (var i = pos - 1; i >= 0; i--) {
            if (text.charAt(i) != '\\') {
                break;
            }
            count++;
        }
        return count % 2 == 1;
    }
}
