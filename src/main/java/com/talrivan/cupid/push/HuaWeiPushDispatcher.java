/*
 * An invisible activity that turns a tapped push into a launch of the app, reading a JSON string
 * from the intent's "data" extra. The payload is first passed to NotificationHandler.handle with
 * 8, then its "link" field is forwarded. When PushUtils.noOtherActivity is true the link goes to
 * LauncherActivity; otherwise it goes to MainActivity in a new or reset task. The activity closes
 * itself after dispatching, including when the data is missing or is not valid JSON.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class HuaWeiPushDispatcher extends Activity {

    public final void dispatchPush() {
        String data = getIntent().getStringExtra("data");
        // With no payload the app is opened only when PushUtils.noOtherActivity is true; otherwise
        // the dispatcher just closes.
        if (TextUtils.isEmpty(data)) {
            if (PushUtils.noOtherActivity(this)) {
                Intent intent = new Intent(this, LauncherActivity.class);
                startActivity(intent);
            }
            finish();
            return;
        }
        NotificationHandler.handle(this, 8, data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String link = jsonObject.optString("link");
            // The link and the "isInkePush" marker are sent to LauncherActivity in one case and to
            // MainActivity in the other, so both activities must read the same two extras.
            if (PushUtils.noOtherActivity(this)) {
                Intent launcherIntent = new Intent(this, LauncherActivity.class);
                launcherIntent.putExtra("isInkePush", true);
                launcherIntent.putExtra("link", link);
                startActivity(launcherIntent);
            } else {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setComponent(new ComponentName(this, MainActivity.class));
                // RESET_TASK_IF_NEEDED together with NEW_TASK brings an existing task for
                // MainActivity to the front rather than stacking a copy onto this activity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mainIntent.putExtra("isInkePush", true);
                mainIntent.putExtra("link", link);
                startActivity(mainIntent);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is set, which is why it comes before
        // dispatchPush.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dispatchPush();
    }
}
