/*
 * Rx subscriber used at the end of SpineManager's chains: emitted items and completion are
 * ignored, and an error is wrapped in a TaggedException carrying the tag as its message and passed
 * to Log.getStackTraceString.
 */
package app.spine.player;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber that ignores emitted items; errors are wrapped with the tag.
 */

public class TagSubscriber<T> extends Subscriber<T> {
    public String tag = "";

    public TagSubscriber(String tag) {
        this.tag = tag;
    }

    @Override
    public void onError(Throwable e) {
        Log.getStackTraceString(new TaggedException(tag, e));
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {

    }

    public static class TaggedException extends RuntimeException {
        public TaggedException(String tag, Throwable throwable) {
            super(tag, throwable);
        }
    }
}
