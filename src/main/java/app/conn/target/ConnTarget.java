/*
 * Plain holder for a host, a path and a protocol, with no behaviour of its own.
 */
package app.conn.target;

public class ConnTarget {
    public String host;
    public String path;
    public String protocol;
}
