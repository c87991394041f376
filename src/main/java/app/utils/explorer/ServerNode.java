/*
 * Wraps one ServerDescription from the driver in a Member and shows it under its ReplicaSetNode,
 * labelled with the member's address. The description is kept as it was given, so the node shows
 * the state at the time it was built.
 */
package app.utils.explorer;

import com.mongodb.connection.ServerDescription;

/**
 * One member of a replica set, as the driver last saw it.
 */
public class ServerNode extends ExplorerNode {

    /**
     * A replica set member and its description.
     */
    public static class Member {
        private final ServerDescription description;

        Member(final ServerDescription description) {
            this.description = description;
        }

        public ServerDescription getDescription() {
            return description;
        }
    }

    private final ReplicaSetNode replicaSet;
    private final Member member;

    public ServerNode(final ReplicaSetNode replicaSet, final ServerDescription description) {
        this.replicaSet = replicaSet;
        this.member = new Member(description);
    }

    @Override
    public String getName() {
        // ServerAddress text is the host and port, for example "localhost:27017".
        return member.getDescription().getAddress().toString();
    }

    @Override
    public ExplorerNode getParent() {
        return replicaSet;
    }

    public Member getMember() {
        return member;
    }
}
