package com.android.id.impl;

import android.content.Context;

/** The vendor's system id provider that ReflectiveIdSource calls, answering the id a test gives. */
public class IdProviderImpl {
    public static String oaid;

    public String getOAID(Context context) {
        return oaid;
    }
}
