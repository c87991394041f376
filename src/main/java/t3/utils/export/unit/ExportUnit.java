/*
 * Describes one export: a saved connection's id, a database and collection, a target path text and
 * a format name, plus a disabled flag. Instances are immutable; they are stored through toMap and
 * rebuilt from that map by the map constructor. getValidationErrors checks that the connection is
 * still in ConnectionRegistry, that the target is not blank and that the format is one of FORMATS.
 * getEncoder maps the format's position in FORMATS to the converter that ExportJob.run applies to
 * each document.
 */
package t3.utils.export.unit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.Encoder;
import t3.utils.bson.json.CanonicalJsonConverter;
import t3.utils.bson.json.JsonEncoder;
import t3.utils.bson.json.LegacyJsonConverter;
import t3.utils.bson.json.ShellJsonConverter;
import t3.utils.bson.json.StrictJsonConverter;
import t3.utils.connection.data.registry.ConnectionRegistry;

/**
 * One collection of a saved connection exported to one file in one JSON dialect.
 */
public class ExportUnit {

    /**
     * The dialects a unit can write, by name.
     */
    public static final List<String> FORMATS = List.of("Shell", "Shell (one line)", "Strict", "Canonical", "Legacy", "Legacy (plain numbers)");

    private final String connectionId;
    private final String database;
    private final String collection;
    private final String target;
    private final String format;
    private final boolean disabled;

    /**
     * Units made this way always start enabled; disabled is set only through the stored map.
     */
    public ExportUnit(String connectionId, String database, String collection, String target, String format) {
        this(connectionId, database, collection, target, format, false);
    }

    private ExportUnit(String connectionId, String database, String collection, String target, String format, boolean disabled) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
        this.target = target;
        this.format = format;
        this.disabled = disabled;
    }

    /**
     * Reads the keys toMap writes; a missing key leaves that field null, disabled is true only for
     * an explicit Boolean.TRUE, and a non-String value throws ClassCastException.
     */
    public ExportUnit(Map<String, Object> map) {
        this((String) map.get("connectionId"), (String) map.get("database"), (String) map.get("collection"), (String) map.get("target"),
            (String) map.get("format"), Boolean.TRUE.equals(map.get("disabled")));
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("connectionId", connectionId);
        map.put("database", database);
        map.put("collection", collection);
        map.put("target", target);
        map.put("format", format);
        map.put("disabled", disabled);
        return map;
    }

    /**
     * Typed as Object although it holds the id string.
     */
    public Object getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Returns the path text typed as Object; ExportJob.run calls toString on it to build a Path.
     */
    public Object getTarget() {
        return target;
    }

    public String getFormat() {
        return format;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * No export unit needs Pylo.
     */
    public boolean requiresPylo() {
        return false;
    }

    /**
     * A unit whose target folder is gone needs to be looked at before it runs.
     */
    public boolean needsReview() {
        // A relative target is resolved against the working directory first, so "out.json" has the
        // working directory as its parent.
        Path parent = target == null ? null : Paths.get(target).toAbsolutePath().getParent();
        // A null target, a path with no parent, or a parent that is missing or not a directory all
        // count as needing review.
        return parent == null || !Files.isDirectory(parent);
    }

    public Collection<?> getSources() {
        // A single "database.collection" name, e.g. "shop.orders"; null parts print as "null".
        return List.of(database + "." + collection);
    }

    public List<String> getValidationErrors() {
        List<String> errors = new ArrayList<>();
        // The same lookup ExportJob.run repeats at run time, so a unit that passes here still
        // fails if its connection is removed in between.
        if (ConnectionRegistry.getInstance().find(connectionId) == null) {
            errors.add("The connection of " + database + "." + collection + " is no longer saved.");
        }
        // isBlank also treats whitespace-only text such as "  " as having no target.
        if (target == null || target.isBlank()) {
            errors.add("The export of " + database + "." + collection + " has no target file.");
        }
        // The name must match an entry of FORMATS exactly, including case and the bracketed
        // suffix.
        if (!FORMATS.contains(format)) {
            errors.add("Unknown export format: " + format);
        }
        return errors;
    }

    public Encoder getEncoder() {
        // Chosen by position in FORMATS, so reordering that list changes the converter each name
        // gets; index 0 and an unknown name (index -1) both reach the default.
        switch (FORMATS.indexOf(format)) {
            // Index 1 is "Shell (one line)".
            case 1: return new JsonEncoder();
            case 2: return new StrictJsonConverter();
            case 3: return new CanonicalJsonConverter();
            // The two Legacy entries differ only in the constructor flag: true for "Legacy", false
            // for "Legacy (plain numbers)".
            case 4: return new LegacyJsonConverter(true);
            case 5: return new LegacyJsonConverter(false);
            // Covers "Shell" and any name not in FORMATS.
            default: return new ShellJsonConverter();
        }
    }

    public String getDescription() {
        // E.g. "shop.orders to out.json (Strict)".
        return String.format("%s.%s to %s (%s)", database, collection, target, format);
    }
}
