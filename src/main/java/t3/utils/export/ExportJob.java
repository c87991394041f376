/*
 * Holds a list of export units with one options object, turns itself into a plain map and back for
 * storage, and runs the export. run walks the units in order and calls nextStep once per unit,
 * disabled ones included. For each enabled unit it looks up the saved connection in
 * ConnectionRegistry, opens a ManagedConnection, streams every document of the collection through
 * the unit's encoder into a UTF-8 file, and closes the connection. The document count spans all
 * units, and any IOException or runtime error ends the whole operation as failed, so units after
 * it are not exported.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.Feature;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.connman.ManagedConnection;
import t3.utils.export.unit.ExportUnit;

/**
 * Export units run together, with the job's options.
 */
public class ExportJob {

    /**
     * Whether the units' source connections are checked before the job runs.
     */
    public static class Options {
        /**
         * Defaults to true, and the map constructor keeps it true unless the stored value is
         * exactly Boolean.FALSE.
         */
        public boolean checkSources = true;
    }

    /**
     * The list constructor adds the given units into this list, and getUnits returns this same
     * list, so changes made through it change the job.
     */
    private final List<ExportUnit> units = new ArrayList<>();
    private final Options options = new Options();

    public ExportJob(List<ExportUnit> units) {
        this.units.addAll(units);
    }

    public ExportJob(Map<String, Object> map) {
        // Expects "units" to hold a list of unit maps; a missing key gives null and the loop
        // throws NullPointerException.
        for (Map<String, Object> unit : (List<Map<String, Object>>) map.get("units")) {
            units.add(new ExportUnit(unit));
        }
        // Only an explicit false turns the check off: a missing key, null or the string "false"
        // all read as true.
        options.checkSources = !Boolean.FALSE.equals(map.get("checkSources"));
    }

    /**
     * Writes the same keys the map constructor reads, so copy() round-trips through this form.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("units", units.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        map.put("checkSources", options.checkSources);
        return map;
    }

    public Options getOptions() {
        return options;
    }

    public List<ExportUnit> getUnits() {
        return units;
    }

    public List getValidationErrors() {
        // Joins every unit's errors in unit order, disabled units included; an empty list means
        // every unit passed.
        return units.stream().flatMap(u -> u.getValidationErrors().stream()).collect(Collectors.toList());
    }

    /**
     * Exports need no edition beyond CORE.
     */
    public List<Feature> getRequiredFeatures() {
        return new ArrayList<>();
    }

    public String getDescription() {
        // One header line, then one line per unit, e.g. "Export\nshop.orders to out.json
        // (Strict)".
        return "Export\n" + units.stream().map(ExportUnit::getDescription).collect(Collectors.joining("\n"));
    }

    public ExportJob copy() {
        // Goes through toMap and the map constructor, so the copy gets new ExportUnit objects and
        // its own Options with the same checkSources value.
        return new ExportJob(toMap());
    }

    /**
     * Writes each enabled unit's documents to its file as a JSON array in its dialect, a step per
     * unit; the operation ends done with the count written, or failed.
     */
    public void run(t3.utils.tasks.Task operation) {
        // Counts across all units, so each status and the final message give the running total,
        // not a per-unit count.
        long written = 0;
        try {
            for (ExportUnit unit : units) {
                // Advanced before the disabled check, so the number of steps always equals the
                // number of units.
                operation.nextStep();
                if (unit.isDisabled()) {
                    continue;
                }
                // Looked up at run time, so a connection removed after the job was built makes the
                // whole job fail through the catch below.
                ConnectionEntry entry = ConnectionRegistry.getInstance().find(unit.getConnectionId());
                if (entry == null) {
                    throw new IllegalStateException("The connection of " + unit.getSources() + " is no longer saved");
                }
                ManagedConnection connection = new ManagedConnection(entry);
                connection.connect();
                // getTarget returns Object, so toString turns the stored path text back into a
                // Path.
                Path target = Paths.get(unit.getTarget().toString());
                // The writer creates or truncates the file and is closed before the finally block
                // closes the connection.
                try (Writer out = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
                    out.write("[");
                    boolean first = true;
                    // No filter is given, so every document of the collection is read, one at a
                    // time.
                    for (Document document : connection.getDatabase(unit.getDatabase()).getCollection(unit.getCollection()).find()) {
                        // Checked before each document, so a cancel takes effect within one
                        // document; the file keeps what was written so far, without the closing
                        // bracket.
                        if (operation.isCancelRequested()) {
                            throw new IllegalStateException("Cancelled");
                        }
                        // A comma goes before every document except the first, so three documents
                        // give [a,b,c].
                        out.write(first ? "" : ",");
                        out.write(unit.getEncoder().encode(document).text);
                        first = false;
                        // Pre-increment, so the status counts this document, e.g. "1 written"
                        // after the first one.
                        operation.status(++written + " written");
                    }
                    out.write("]\n");
                } finally {
                    connection.close();
                }
                // Reached only after the file was closed without error, once per finished unit.
                operation.setOutputFile(target);
            }
            operation.done(written + " documents written");
        } catch (IOException | RuntimeException e) {
            // Catches checked write errors as well as the missing-connection and cancel
            // exceptions, so run reports every failure through the operation and never throws it.
            operation.fail("Export failed", e);
        }
    }
}
