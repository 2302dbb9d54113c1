/*
 * Provides a stub whose only method fails with a NullPointerException.
 */
package app.assets

class NullStub {
    // Always throws.
    fun fail() {
        throw NullPointerException()
    }
}
