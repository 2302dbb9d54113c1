/*
 * Declares an empty interface with no methods or constants.
 */
package app.cache.database;

public interface DatabaseCallback {
}
