/*
 * An empty class with no fields or methods.
 */
package app.webview.model;

public class Marker {
}
