/*
 * Wraps a name in an immutable tag; create returns a new instance on each call.
 */
package app.device.util;

/**
 * A named log tag.
 */
public class Tag {
    public final String name;

    private Tag(String name) {
        this.name = name;
    }

    public static Tag create(String name) {
        return new Tag(name);
    }
}
