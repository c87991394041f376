/*
 * Keeps an ordered list of script units, with a map form used for storage and copying. run
 * executes each unit as a separate process of an external mongo shell chosen by shell(). It stops
 * at the first failure and reports through the operation's steps, log, done and fail.
 */
package t3.dataman.gui.intellishell.script.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.docsview.MessageLevel;
import t3.utils.mongo.MongoSource;
import t3.utils.mongo.MongoValue;
import t3.utils.support.AppProperties;
import t3.utils.support.MongoSettings;

/**
 * Script units run one after another.
 */
public class IntelliShellScriptJob {
    /**
     * The list order is the order in which units run.
     */
    private final List<IntelliShellScriptUnit> units = new ArrayList<>();

    public IntelliShellScriptJob(List<IntelliShellScriptUnit> units) {
        // The units are copied into this job's own list, so later changes to the caller's list do
        // not affect the job.
        this.units.addAll(units);
    }

    public IntelliShellScriptJob(Map<String, Object> map) {
        // This expects the form toMap writes: "units" holding a list of unit maps. A missing
        // "units" key throws NullPointerException.
        for (Map<String, Object> unit : (List<Map<String, Object>>) map.get("units")) {
            units.add(new IntelliShellScriptUnit(unit));
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("units", units.stream().map(IntelliShellScriptUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public List<IntelliShellScriptUnit> getUnits() {
        return units;
    }

    public IntelliShellScriptJob copy() {
        // Going through toMap builds new unit objects from their maps, so changes to the copy's
        // units do not reach this job.
        return new IntelliShellScriptJob(toMap());
    }

    /**
     * @return the mongo shell the "mongo" setting names: the bundled one, or the user's
     */
    static Path shell() {
        MongoValue backend = new MongoSettings(AppProperties.getInstance()).resolveBackend();
        // A bundled source or a blank path selects stubs/mongo-shell/mongo under the working
        // directory; otherwise the configured path is used. The setting is resolved on every call,
        // so a change takes effect on the next unit.
        return backend.getSource() == MongoSource.BUNDLED || backend.getPath().isBlank()
            ? Paths.get(System.getProperty("user.dir"), "stubs", "mongo-shell", "mongo") : Paths.get(backend.getPath());
    }

    /**
     * Runs each unit's script in the mongo shell, on the unit's database, a step per unit; the
     * shell's output goes to the operation's log, and a non-zero exit fails the operation.
     */
    public void run(t3.utils.tasks.Task operation) {
        try {
            for (IntelliShellScriptUnit unit : units) {
                // The step advances before the unit's work, so a failure leaves the operation on
                // the failing unit's step.
                operation.nextStep();
                ConnectionEntry entry = ConnectionRegistry.getInstance().find(unit.getConnectionId());
                if (entry == null) {
                    // A connection that is no longer saved fails the whole job, and later units do
                    // not run.
                    throw new IllegalStateException("The connection of the script on " + unit.getDatabase() + " is no longer saved");
                }
                // Each unit gets its own temporary file, deleted in the finally block even when
                // the shell fails.
                Path script = Files.createTempFile("nimbus-script", ".js");
                try {
                    // A first line switches db to the unit's database. Single quotes in the name
                    // are escaped, so a name containing ' becomes \' inside the quoted string.
                    Files.writeString(script, "db = db.getSiblingDB('" + unit.getDatabase().replace("'", "\\'") + "');\n" + unit.getScript());
                    // The shell path, connection URI and script file are passed as separate
                    // arguments with no command shell in between. Error output is merged into
                    // standard output so it also reaches the log.
                    Process process = new ProcessBuilder(shell().toString(), entry.getUri(), script.toString()).redirectErrorStream(true).start();
                    try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                        // All output is read before waitFor, so the process cannot stall on a full
                        // output pipe. Output is decoded as UTF-8.
                        output.lines().forEach(line -> operation.log(MessageLevel.NORMAL, line));
                    }
                    int exit = process.waitFor();
                    if (exit != 0) {
                        // A non-zero exit stops the job at this unit and fails the operation
                        // through the catch below.
                        throw new IOException("The mongo shell ended with exit code " + exit);
                    }
                } finally {
                    Files.deleteIfExists(script);
                }
            }
            // done is reached only after every unit succeeds. For example, three units give "3
            // script units run".
            operation.done(units.size() + " script units run");
        } catch (IOException | InterruptedException | RuntimeException e) {
            // Any failure, including an interrupted wait, fails the operation with its cause.
            // Units that ran before the failure are not undone.
            operation.fail("Script failed", e);
        }
    }
}
