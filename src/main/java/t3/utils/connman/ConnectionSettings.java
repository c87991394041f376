/*
 * Describes how to reach one MongoDB deployment, parsing the stored URI again with the driver's
 * ConnectionString whenever hosts or credentials are asked for. Equality and hash use only the
 * URI, read-only flag and parent id; the SSH fields play no part.
 */
package t3.utils.connman;

import com.mongodb.ConnectionString;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.connman.address.HostPort;

/**
 * How to reach one saved connection: its MongoDB URI, whether it is read-only, the SSH tunnel, and
 * for a connection opened on one member of another, that connection's id.
 */
public class ConnectionSettings {
  private final String uri;
  private final boolean readOnly;
  private final Object parentConnectionId;
  private boolean sshTunnelEnabled;
  private String sshUser;
  private String sshHost;
  private int sshPort = 22;

  /**
   * @throws IllegalArgumentException when the URI is not a MongoDB connection string
   */
  public ConnectionSettings(String uri, boolean readOnly, Object parentConnectionId) {
    // Parsed only to reject a bad URI early; the parsed result is dropped.
    new ConnectionString(uri);
    this.uri = uri;
    this.readOnly = readOnly;
    this.parentConnectionId = parentConnectionId;
  }

  public String getUri() {
    return uri;
  }

  ConnectionString connectionString() {
    return new ConnectionString(uri);
  }

  public List<HostPort> getHosts() {
    return connectionString().getHosts().stream().map(h -> {
      int colon = h.lastIndexOf(':');
      // Hosts without a port get 27017: "db1" gives db1 and 27017, "db1:27018" gives db1 and
      // 27018. A bracketed IPv6 host ending in "]" has no port, while "[::1]:27018" splits at its
      // last colon.
      return colon < 0 || h.endsWith("]") ? new HostPort(h, 27017) : new HostPort(h.substring(0, colon), Integer.parseInt(h.substring(colon + 1)));
    }).collect(Collectors.toList());
  }

  public boolean hasCredentials() {
    // The driver gives a credential only when the URI names a user.
    return connectionString().getCredential() != null;
  }

  public String getUserName() {
    return connectionString().getUsername();
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public Object getParentConnectionId() {
    return parentConnectionId;
  }

  public boolean isSshTunnelEnabled() {
    return sshTunnelEnabled;
  }

  public String getSshUser() {
    return sshUser;
  }

  public String getSshHost() {
    return sshHost;
  }

  public int getSshPort() {
    return sshPort;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ConnectionSettings)) {
      return false;
    }
    ConnectionSettings that = (ConnectionSettings) o;
    return uri.equals(that.uri) && readOnly == that.readOnly && Objects.equals(parentConnectionId, that.parentConnectionId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uri, readOnly, parentConnectionId);
  }
}
