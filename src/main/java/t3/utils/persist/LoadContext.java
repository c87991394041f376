package t3.utils.persist;

/**
 * What restoring stored nodes goes by; nodes of this program need nothing from it yet.
 */
public class LoadContext {
}
