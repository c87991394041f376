/*
 * Name and hidden/clustered flags of one index, held in mutable fields so IndexNode can change the
 * hidden flag in place.
 */
package app.utils.explorer;

public class IndexInfo {
    String name;
    boolean hidden;
    boolean clustered;

    public String getName() {
        return name;
    }

    public boolean isClustered() {
        return clustered;
    }

    public IndexInfo(String name, boolean hidden, boolean clustered) {
        this.name = name;
        this.hidden = hidden;
        this.clustered = clustered;
    }

    public IndexInfo(String name, boolean hidden) {
        this(name, hidden, false);
    }

    /**
     * Leaves clustered at its default false, matching the two-argument form.
     */
    public IndexInfo(String name) {
        this.name = name;
        hidden = false;
    }
}
