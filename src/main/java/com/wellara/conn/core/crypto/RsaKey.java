package com.wellara.conn.core.crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server public key (kept letter-rotated, as stored) and its id.
 */
public class RsaKey {

    public final int publicId;
    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    /**
     * Reads {"id": n, "key": "..."}.
     */
    public static RsaKey fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            return new RsaKey(root.getInt("id"), root.getString("key"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
