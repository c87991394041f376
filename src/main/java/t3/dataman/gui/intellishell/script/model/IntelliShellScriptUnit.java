/*
 * Holds one script with the connection id and database it runs against, and converts to and from a
 * string-keyed map with the keys connectionId, database and script, so the map constructor and
 * toMap must keep the same three keys.
 */
package t3.dataman.gui.intellishell.script.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A script run in the mongo shell against one database of a saved connection.
 */
public class IntelliShellScriptUnit {
    private final String connectionId;
    private final String database;
    private final String script;

    public IntelliShellScriptUnit(String connectionId, String database, String script) {
        this.connectionId = connectionId;
        this.database = database;
        this.script = script;
    }

    IntelliShellScriptUnit(Map<String, Object> map) {
        // A missing key gives a null field, and a value that is not a String throws
        // ClassCastException.
        this((String) map.get("connectionId"), (String) map.get("database"), (String) map.get("script"));
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("connectionId", connectionId);
        map.put("database", database);
        map.put("script", script);
        return map;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getScript() {
        return script;
    }

    public Object getSource() {
        return database;
    }

    /**
     * @return the database and the script's first line
     */
    public String getDescription() {
        // strip drops leading blank lines first, so "\n  db.c.find()\nnext" gives "Database d:
        // db.c.find()"; script must be non-null here.
        return "Database " + database + ": " + script.strip().lines().findFirst().orElse("");
    }
}
