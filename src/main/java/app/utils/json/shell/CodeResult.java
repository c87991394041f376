/*
 * Wraps a Code value. isPlainCode is false only for a CodeWithScope, so a null value also counts
 * as plain.
 */
package app.utils.json.shell;

import org.bson.types.Code;
import org.bson.types.CodeWithScope;

/**
 * What Code(...) gave: plain code, or code with a scope.
 */
class CodeResult {
    private final Code value;

    CodeResult(Code value) {
        this.value = value;
    }

    boolean isPlainCode() {
        return !(value instanceof CodeWithScope);
    }

    Object getValue() {
        return value;
    }
}
