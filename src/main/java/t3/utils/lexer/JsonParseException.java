/*
 * A checked exception that carries where a JSON read failed: the character position plus the line
 * and column.
 */
package t3.utils.lexer;

/**
 * A JSON text that can't be read, with the position, line and column (both 1-based) of the fault.
 */
public class JsonParseException extends Exception {
    private final int position;
    private final int line;
    private final int column;

    /**
     * Stores the three values as given, without checking them against each other.
     */
    public JsonParseException(String message, int position, int line, int column) {
        super(message);
        this.position = position;
        this.line = line;
        this.column = column;
    }

    public int getPosition() {
        return position;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
