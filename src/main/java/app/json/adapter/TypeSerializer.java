/*
 * Contract for reducing an object to JSON-ready values, used by JsonSerializer after supports
 * accepts the class.
 */
package app.json.adapter;

public interface TypeSerializer {
    boolean supports(Class<?> cls);

    Object serialize(Object obj);
}
