package com.quavatro.cyvozo.location.kernel;

public final class R {

}
