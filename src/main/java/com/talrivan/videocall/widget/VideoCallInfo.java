/*
 * Call details read from a Flutter method call's arguments through build; each of the four keys
 * must be present or construction fails.
 */
package com.talrivan.videocall.widget;

import io.flutter.plugin.common.MethodCall;

public class VideoCallInfo {

    private String icon;

    private String deepLink;

    private String title;

    private String content;


    private VideoCallInfo() {

    }

    private VideoCallInfo(MethodCall call) {
        icon = getParams(call, "icon");
        title = getParams(call, "title");
        // The description arrives under the "desc" key.
        content = getParams(call, "desc");
        deepLink = getParams(call, "deeplink");
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDeepLink() {
        return deepLink;
    }
    
    public static VideoCallInfo build(MethodCall call) {
        return new VideoCallInfo(call);
    }

    private static <T extends Object> T getParams(MethodCall params, String key) {
        // A missing key throws ClassCastException; a present key's value is returned cast to the
        // caller's type.
        if (!params.hasArgument(key)) {
            throw new ClassCastException("VideoCall parameter error");
        }
        return params.argument(key);
    }
}
