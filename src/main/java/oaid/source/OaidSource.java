package oaid.source;

import android.content.Context;

/**
 * Retrieves the OAID from a vendor specific source.
 **/
public interface OaidSource {
    /**
     * Called after isAvailable; may bind a service and block.
     */
    boolean isSupported(Context ctx);

    /**
     * Called first, as a cheap check that the source exists.
     */
    boolean isAvailable(Context ctx);

    String getOaid(Context ctx);
}
