package t3.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.ReferenceInfo;

/**
 * I am a generic Json Document
 */
public class JsonDocument extends DocumentNode {

    /**
     * The key field name for this Json Document
     */
    private String bEr;

    /**
     * The position of the document relative to other
     * documents of the same parent when in a collection.
     */
    private int bOD;

    /**
     * True if the document was modified
     */
    protected volatile boolean bOE = false;

    /**
     * true if the document is flagged
     */
    public boolean bOF = false;

    /**
     * Constructor
     */
    public JsonDocument() {
        // Starts with an empty label and an empty key name.
        this("", "");
    }

    /**
     * Constructor
     */
    public JsonDocument(final String label, String keyName) {
        super(label);
        this.bEr = keyName;
        // A document is its own document, so getDocument on it returns itself.
        this.document = this;
        this.type = FieldType.DOCUMENT;
        this.bOD = 0;
    }

    /**
     * @return the keyed field given by our key name field
     */
    public FieldNode childByKey() {
        // Returns null when no child has the key name.
        return getChild(bEr);
    }

    /**
     * Convenience method to return the value of our keyed
     * field, if found
     * @return the keyed field's value, or null if not found
     */
    public Object childValue() {
        FieldNode keyed = childByKey();
        if (null == keyed) {
            return null;
        }
        return keyed.getValue();
    }

    /**
     * Convenience method to resolve the value of our keyed field
     *
     * @param referenceInfo passed on to the keyed field
     *
     * @return the resolved value, or null if the keyed field is not found
     */
    public Object resolveChild(ReferenceInfo referenceInfo) {
        FieldNode keyed = childByKey();
        if (null == keyed) {
            return null;
        }
        return keyed.resolveValue(referenceInfo);
    }

    /**
     * Convenience method to return the field name given by the key name
     * @return the field name given by the key name
     */
    public String getKeyName() {
        return bEr;
    }

    /**
     * Iterates over level one children and second level documents, if such exist, and
     * instantiates a list from all the child fields of type referenceType. 
     *
     * @param referenceType the field type to collect
     * @param includeNestedDocuments This indicates whether to include the contents of nested documents in this operation. 
     *
     * @return the matching fields
     */
    public List childrenOfType(FieldType referenceType, boolean includeNestedDocuments) {
        // Direct children of the requested type come first. With includeNestedDocuments, matches
        // from child container nodes are appended after them. The result is a new, modifiable
        // list.
        List fieldsOfType = ((List<FieldNode>) getChildren()).stream()
            .filter((n) -> n.getType() == referenceType)
            .collect(Collectors.toList());

        if (includeNestedDocuments) {
            // search one and two-levels of documents
            for (FieldNode level2 : ((List<FieldNode>) getChildren()).stream()
                     .filter((n) -> n instanceof ContainerNode)
                     .collect(Collectors.toList())) {
                fieldsOfType.addAll(((ContainerNode)level2).getFieldsOfType(referenceType));
            }
        }

        return fieldsOfType;
    }

    @Override
    protected void sortChildren() {
        // Sorts a copy into sortedChildren and leaves the child list's own order unchanged.
        ArrayList<FieldNode> childList = (ArrayList<FieldNode>) this.value;
        sortedChildren = new FieldNode[0];
        sortedChildren = childList.toArray(sortedChildren);
        // The key field stays at index 0 only if it is already first; otherwise all children are
        // sorted. Example: with three children and the key first, only indexes 1 and 2 are sorted.
        int indexOffset = 0;
        // the key field stays first
        if (!childList.isEmpty() && childList.get(0).name.equals(bEr)) {
            indexOffset = 1;
        }
        Arrays.sort(sortedChildren,
                    indexOffset,
                    childList.size(),
                    childComparator);
    }

    /**
     * {@inheritDoc}
     *
     * Sets modified to true when a new node is added.
     */
    @Override
    public void addChild(FieldNode newChild) {
        // Every added child marks the document modified, including children added by copy.
        this.bOE = true;
        super.addChild(newChild);
    }

    /**
     * Convenience method to set the field name given by the key name
     * @param keyName to set as the key name 
     */
    public void setKeyName(String keyName) {
        this.bEr = keyName;
    }

    /**
     *
     * @return the position of the document relative to other
     *         documents of the same parent when in a collection.
     */
    public int getPosition() {
        return bOD;
    }

    /**
     *
     * @param position the position of the document relative to other
     *         documents of the same parent when in a collection.
     */
    public void setPosition(int position) {
        this.bOD = position;
    }

    /**
     *
     * @return true if the document was modified
     */
    public boolean isModified() {
        return bOE;
    }

    /**
     * @return the empty string
     */
    @Override
    public String getMatchableText() {
        return "";
    }

    /**
     * Deep copy
     *
     * @return  deep copy of this JsonDocument
     */
    public JsonDocument copy() {
        // Only the key name, name and children are copied, so position stays 0 and flagged stays
        // false. Because addChild sets the modified flag, a copy with any children reports
        // modified.
        JsonDocument copy = new JsonDocument();
        copy.bEr = bEr;
        copy.document = copy;
        copy.name = name;
        for (FieldNode child : (List<FieldNode>) this.getChildren()) {
            copy.addChild(child.copyNode());
        }
        return copy;
    }

    /**
     * Registers XStream aliases necessary for this class
     */
    public static void registerConverters(XStream xStream) {

        // Registers one class alias and three alternative names per field, so stored data written
        // under any of those names loads into the same fields.
        xStream.aliasType("t3.utils.document.g", JsonDocument.class);

        try {

            // getDeclaredField ties each alias to a real field. Renaming a field throws
            // NoSuchFieldException, which is logged, and the aliases after it are not registered.
            xStream.aliasField("aWq", JsonDocument.class, JsonDocument.class.getDeclaredField("bEr").getName());
            xStream.aliasField("bge", JsonDocument.class, JsonDocument.class.getDeclaredField("bOD").getName());
            xStream.aliasField("bgf", JsonDocument.class, JsonDocument.class.getDeclaredField("bOE").getName());
            xStream.aliasField("bgg", JsonDocument.class, JsonDocument.class.getDeclaredField("bOF").getName());


            xStream.aliasField("aXs", JsonDocument.class, JsonDocument.class.getDeclaredField("bEr").getName());
            xStream.aliasField("bhg", JsonDocument.class, JsonDocument.class.getDeclaredField("bOD").getName());
            xStream.aliasField("bhh", JsonDocument.class, JsonDocument.class.getDeclaredField("bOE").getName());
            xStream.aliasField("bhi", JsonDocument.class, JsonDocument.class.getDeclaredField("bOF").getName());

            xStream.aliasField("aXO", JsonDocument.class, JsonDocument.class.getDeclaredField("bEr").getName());
            xStream.aliasField("bhI", JsonDocument.class, JsonDocument.class.getDeclaredField("bOD").getName());
            xStream.aliasField("bhJ", JsonDocument.class, JsonDocument.class.getDeclaredField("bOE").getName());
            xStream.aliasField("bhK", JsonDocument.class, JsonDocument.class.getDeclaredField("bOF").getName());

        } catch (NoSuchFieldException noSuchFieldExcept) {
            Logger.error(noSuchFieldExcept, "Field not found");
        }
    }

    @Override
    public FieldNode copyNode() {
        // Returns a JsonDocument through copy, so nested documents keep their type.
        return copy();
    }

}
