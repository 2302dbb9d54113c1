/*
 * Parses the session key from the decrypted JSON of a handshake reply.
 */
package net.renvatec.connection.handshake;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手返回的key内容
 */
public class KeyResponse
{

    public final String key;

    public KeyResponse( String key )
    {
        this.key = key;
    }

    public static KeyResponse parseKey( String json )
    {

        try
        {
            JSONObject root = new JSONObject( json );
            // getString throws when key is absent; parseKey rethrows unchecked, so applySessionKey
            // keeps the previous session.
            String key = root.getString( "key" );
            return new KeyResponse( key );
        }
        catch( JSONException e )
        {
            throw new RuntimeException( "impossible", e );
        }
    }

    @Override
    public String toString()
    {
        return "Response{" + "key='" + key + '\'' + '}';
    }
}
