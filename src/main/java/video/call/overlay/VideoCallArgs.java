/*
 * Holds the icon, title, desc and deeplink strings read from a method call. All four are read
 * eagerly in the constructor, and it stops at the first key that is absent.
 */
package video.call.overlay;

import io.flutter.plugin.common.MethodCall;

public class VideoCallArgs {

    public String icon;
    public String title;
    public String desc;
    public String deeplink;

    public VideoCallArgs(MethodCall methodCall) {
        icon = requireArgument(methodCall, "icon");
        title = requireArgument(methodCall, "title");
        desc = requireArgument(methodCall, "desc");
        deeplink = requireArgument(methodCall, "deeplink");
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getTitle() {
        return title;
    }


    public static VideoCallArgs fromCall(MethodCall call) {
        return new VideoCallArgs(call);
    }

    /**
     * A missing key raises ClassCastException. A key that is present with a null value passes and
     * returns null. The result is an unchecked cast to whatever type the caller assigns it to.
     */
    public static <T> T requireArgument(MethodCall call, String argument) {
        if (!call.hasArgument(argument)) {
            throw new ClassCastException("VideoCall parameter error");
        } else {
            return call.argument(argument);
        }
    }
}
