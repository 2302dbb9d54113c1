/*
 * Immutable holder for the key, runcode and time fields of an authentication JSON object.
 */
package net.renvatec.connection.auth;

import org.json.JSONObject;

public class AuthToken
{

    public static AuthToken fromJson( JSONObject json )
    {
        // optString and optLong fill absent fields with defaults instead of throwing, so a token
        // is built even from incomplete JSON.
        String key = json.optString( "key" );
        String runcode = json.optString( "runcode" );
        long time = json.optLong( "time" );
        return new AuthToken( key, runcode, time );
    }

    public final String key;
    public final String runcode;
    public final long time;

    public AuthToken( String key, String runcode, long time )
    {
        this.key = key;
        this.runcode = runcode;
        this.time = time;
    }
}
