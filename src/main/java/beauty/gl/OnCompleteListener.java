/*
 * Declares one no-argument callback method, so a lambda or method reference can implement it.
 */
package beauty.gl;

public interface OnCompleteListener {
    void onComplete();
}
