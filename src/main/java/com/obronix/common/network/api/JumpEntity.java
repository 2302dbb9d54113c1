package com.obronix.common.network.api;

/**
 * The "jump" object of a reply: a page the server asks the app to show.
 */
public class JumpEntity {
    public String url = "";
}
