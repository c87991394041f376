/*
 * Resolves a #hashtag to its JSON text by looking it up in a definitions map keyed without the
 * '#'.
 */
package t3.utils.lexer;

import java.util.Map;

/**
 * Looks up the JSON text a #hashtag stands for in the hashtag definitions.
 */
public class HashtagResolver {
    private final Map definitions;

    public HashtagResolver(Map definitions) {
        this.definitions = definitions;
    }

    /**
     * @param hashtag the tag with or without its leading '#'
     * @return the text it stands for, or null for an unknown tag
     */
    public String resolve(String hashtag) {
        // Only one leading '#' is stripped, so "##a" looks up "#a"; a non-String value throws
        // ClassCastException.
        return (String) definitions.get(hashtag.startsWith("#") ? hashtag.substring(1) : hashtag);
    }
}
