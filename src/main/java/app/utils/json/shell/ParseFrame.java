/*
 * Holds one open container's node and parent, with comma and value counters that start at zero;
 * finish trims an ArrayList value once no more children are added.
 */
package app.utils.json.shell;

import java.util.ArrayList;

import t3.utils.document.ContainerNode;
import t3.utils.document.FieldNode;

/**
 * One open document or array: its node, the container it sits in, and the commas and values read
 * in it so far.
 */
class ParseFrame {
    final FieldNode node;
    final ContainerNode container;
    int commaCount;
    int valueCount;

    ParseFrame(FieldNode node, ContainerNode container) {
        this.node = node;
        this.container = container;
    }

    /**
     * The frame is closed: no more children come, so the child list is trimmed to its size.
     */
    void finish() {
        // A null node, or a value that isn't an ArrayList, is left alone.
        if (node != null && node.getValue() instanceof ArrayList) {
            ((ArrayList) node.getValue()).trimToSize();
        }
    }
}
