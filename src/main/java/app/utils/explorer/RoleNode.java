package app.utils.explorer;

import t3.utils.auth.roles.RoleType;

/**
 * A role of a database.
 */
public class RoleNode extends DatabaseChildNode {

    /**
     * A role and whether it is built in or user-defined.
     */
    public static class Role {
        private final RoleType type;

        public Role(final RoleType type) {
            this.type = type;
        }

        public RoleType getType() {
            return type;
        }
    }

    private final String name;
    private final DatabaseNode database;
    private final Role role;
    private final boolean disabled;

    public RoleNode(final String name, final DatabaseNode database, final Role role, final boolean disabled) {
        this.name = name;
        this.database = database;
        this.role = role;
        this.disabled = disabled;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExplorerNode getParent() {
        return database;
    }

    @Override
    public DatabaseNode getDatabase() {
        return database;
    }

    public Role getRole() {
        return role;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
