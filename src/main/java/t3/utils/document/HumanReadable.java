package t3.utils.document;

/**
 * Represents an object with a human readable string  representation
 */
@FunctionalInterface
public interface HumanReadable {
    /**
     * A single abstract method, so a lambda can supply the display string.
     */
    String getHumanReadableDisplayString();
}
