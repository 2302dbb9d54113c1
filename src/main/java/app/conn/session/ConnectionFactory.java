/*
 * Creates a Connection for a given user id.
 */
package app.conn.session;

import app.types.unsigned.UInt64;

public interface ConnectionFactory {
    Connection create(UInt64 user);
}
