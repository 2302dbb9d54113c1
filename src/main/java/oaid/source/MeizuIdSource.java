/*
 * Configures a ProviderIdSource with a fixed authority, an empty path and the one-element query
 * argument array {"oaid"}.
 */
package oaid.source;

public class MeizuIdSource extends ProviderIdSource {
    public MeizuIdSource() {
        super("com.meizu.flyme.openidsdk", "");
        projection = new String[]{"oaid"};
    }
}
