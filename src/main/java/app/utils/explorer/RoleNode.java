/*
 * A database item that also carries a Role wrapping the RoleType given at construction. The name
 * and the role are stored separately and never checked against each other.
 */
package app.utils.explorer;

import t3.utils.auth.roles.RoleType;

/**
 * A role of a database.
 */
public class RoleNode extends DatabaseItemNode {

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

    private final Role role;

    public RoleNode(final String name, final DatabaseNode database, final Role role) {
        super(name, database);
        this.role = role;
    }

    public Role getRole() {
        return role;
    }
}
