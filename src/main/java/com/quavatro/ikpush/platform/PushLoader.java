package com.quavatro.ikpush.platform;

import android.content.Context;

import java.util.List;

/**
 * One push channel of the app: the launchers it serves, its start-up and its registration of the
 * user or the device for pushes.
 */
public abstract class PushLoader {

    public abstract List<String> getSupportLaunchers();

    public abstract void init(Context context);

    public abstract void register(Context context, int pushType);

    public abstract void unRegister(Context context, int pushType);

    public abstract void registerByDeviceId(Context context);

    public abstract void unRegisterByDeviceId(Context context);
}
