/*
 * Holds the integer resource identifier for the application's name string.
 */
package com.wellara.conn;

public final class R$string {
    public static final int app_name = 2131689536;
}
