/*
 * Base type for explorer tree nodes. Subclasses supply a name and a parent; connection, connection
 * node and color are resolved by walking up the parent chain until some node overrides them. Each
 * node also carries optional user annotations (an alias, a note and a flag), where null means
 * unset. It builds its default label and tooltip from these annotations.
 */
package app.utils.explorer;

import com.google.common.base.Strings;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.JsonText;

public abstract class ExplorerNode  {

    public abstract ExplorerNode getParent();

    public t3.utils.connman.ManagedConnection getConnection() {
        return getParent().getConnection();
    }

    public ConnectionNode getConnectionNode() {
        return getParent().getConnectionNode();
    }

    /**
     * Returns the node's own color when set; otherwise it asks the parent, and a root with no
     * color returns null. For example, an uncolored node under a parent set to red yields red.
     */
    public Color getColor() {
        return color != null || getParent() == null ?
                color : getParent().getColor();
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void clearAlias() {setAlias(null); }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void clearNote() {setNote(null); }

    /**
     * Clears all three annotations; the color is left as it is.
     */
    public void resetAnnotations() {
        clearNote();
        clearAlias();
        clearFlag();
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void clearFlag() {setFlag(null); }

    public abstract String getName();

    /**
     * The alias is prefixed directly, with no separator: alias "a" and name "b" give "ab"; a null
     * or empty alias gives just the name.
     */
    public String getQualifiedName() {
        return Strings.isNullOrEmpty(getAlias()) ?
                getName() : getAlias() + getName();
    }

    public StyledString getStyledName() {
        return JsonText.styledName(getName(), getAlias());
    }

    public boolean isRoot() {
        return false;
    }

    /**
     * Prepares a node once it is built. Nodes load what lies below them when it is first shown,
     * so by default there is nothing to prepare.
     */
    public void initialize() {
    }

     private Color color = null;
     private String alias = null;
     private String note = null;
     private Boolean flag = null;

    /**
     * By default no tooltip is supplied and the consumer is never called.
     */
    public void fetchToolTipText(Consumer consumer, boolean async) {

    }

    @Override
    public String toString() {
        return getName();
    }

    protected static StyledString styledNote(String note) {
        return t3.utils.swt.StyledStringUtils.wrap(
            JsonText.labeled("Note:", note), 100, true);
    }

    /**
     * Alias and note lines appear only when set; with neither, the result is an empty styled
     * string.
     */
    protected StyledString buildToolTip() {
        final String alias = getAlias();
        final String note = getNote();
        final StyledString result = new StyledString();
        if (alias != null) {
            JsonText.append(result, JsonText.labeled("Alias:", alias));
        }
        if (note != null) {
            JsonText.append(result,
                    styledNote(note));
        }
        return result;
    }

}
