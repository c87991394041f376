/*
 * A mutable holder read by DateArgs: quoted selects date text over epoch milliseconds.
 */
package t3.utils.lexer;

/**
 * One function argument as read: its text and whether it was quoted.
 */
public class JsonToken {
    public String value;
    public boolean quoted;
}
