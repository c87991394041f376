/*
 * Holds a server's host and port as an immutable value. Equality and hashing both use host and
 * port, so equal addresses work as map keys, and toString gives text such as "db1:27017".
 */
package t3.utils.connman.address;

import java.util.Objects;

/**
 * A server address.
 */
public class HostPort {
  private final String host;
  private final int port;

  public HostPort(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  @Override
  public String toString() {
    return host + ":" + port;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HostPort && host.equals(((HostPort) o).host) && port == ((HostPort) o).port;
  }

  @Override
  public int hashCode() {
    return Objects.hash(host, port);
  }
}
