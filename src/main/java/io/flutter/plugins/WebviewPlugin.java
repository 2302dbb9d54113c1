/*
 * Bridges Dart and a native web page screen through a method channel and an event bus. Dart's
 * "launch" builds a WebPageConfig and starts InKeH5Activity, while "closeWebView" and
 * "evaluateJavascript" post Marker and TextHolder objects on BusManager for subscribers to act on.
 * In the other direction, TextWrapper events from the bus are delivered on the main thread and
 * forwarded to Dart as "javascriptChannelMessage" calls. Each instance registers with the bus when
 * constructed and stays registered until release is called.
 */
package io.flutter.plugins;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrivan.cupid.webview.InKeH5Activity;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import lib.event.bus.BusManager;
import lib.event.bus.Subscribe;
import lib.event.bus.ThreadMode;

import app.webview.model.Marker;
import app.webview.model.TextHolder;
import app.webview.model.TextWrapper;
import app.webview.model.WebPageConfig;

public class WebviewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler
{

    public static final String NAME = "plugins.yitaorelian.com/webview";

    /**
     * Static, so onEventMainThread in any instance sends through whichever channel was created
     * last.
     */
    public static MethodChannel methodChannel;

    public Context mContext;

    public static void registerWith(FlutterActivity activity)
    {
        methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
        WebviewPlugin instance = new WebviewPlugin();
        instance.mContext = activity;
        methodChannel.setMethodCallHandler(instance);
    }

    /**
     * Registration happens for every instance, including the one made in registerWith; release
     * undoes it.
     */
    public WebviewPlugin()
    {
        BusManager.getInstance().register(this);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding)
    {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        methodChannel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding)
    {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        switch (call.method)
        {
            case "canLaunch":
                canLaunch(call, result);
                break;

            case "launch":
                launch(call, result);
                break;
            case "closeWebView":
                closeWebView(call, result);
                break;
            case "evaluateJavascript":
                evaluateJavascript(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void canLaunch(MethodCall call, MethodChannel.Result result)
    {
        String url = call.argument("url");
        result.success(!TextUtils.isEmpty(url) && url.startsWith("http"));
    }

    private void launch(MethodCall call, MethodChannel.Result result)
    {
        // Without a context the method returns before building the config.
        if (mContext == null)
            return;
        WebPageConfig config = new WebPageConfig();
        config.url = call.argument("url");
        config.title = call.argument("title");
        // Arguments missing from the call leave the flags false.
        config.needAtom = Boolean.TRUE.equals(call.argument("needAtom"));
        config.needShowNativeTitleBar = Boolean.TRUE.equals(call.argument("needShowNativeTitleBar"));
        config.fitSystemUI = Boolean.TRUE.equals(call.argument("fitSystemUI"));
        // The context is either the application context from engine attach or the activity from
        // registerWith.
        InKeH5Activity.start(mContext, config);

        result.success(true);
    }

    private void closeWebView(MethodCall call, MethodChannel.Result result)
    {
        // Closing is left to whatever subscribes to Marker on the bus; the empty-string reply
        // follows right after posting.
        BusManager.getInstance().post(new Marker());
        result.success("");
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    @Keep
    public void onEventMainThread(TextWrapper event)
    {
        if (event != null)
        {
            try
            {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("message", event.value);
                // The payload is a map with one "message" key holding the event's value; a null
                // channel or a failed send is caught and printed.
                methodChannel.invokeMethod("javascriptChannelMessage", arguments);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void evaluateJavascript(MethodCall call, MethodChannel.Result result)
    {
        if (call == null)
        {
            return;
        }

        // The arguments must be a Map, or the cast throws. Empty code is dropped, and the reply is
        // sent in either case.
        String jsCode = (String) ((Map) call.arguments).get("jscode");
        if (!TextUtils.isEmpty(jsCode))
        {
            TextHolder holder = new TextHolder(jsCode);
            BusManager.getInstance().post(holder);
        }
        result.success(null);
    }

    /**
     * Engine detach does not unregister, so only this call stops bus delivery to the instance.
     */
    public void release()
    {
        BusManager.getInstance().unregister(this);
    }
}
