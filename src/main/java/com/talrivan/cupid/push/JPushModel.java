package com.talrivan.cupid.push;

/**
 * The app's push payload (the "appData" JSON): its "data" is the link to open.
 */
public class JPushModel {
    private String data;

    public String getData() {
        return data;
    }
}
