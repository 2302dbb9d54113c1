/*
 * An invisible activity that handles a tapped push carried in the intent's "data" extra. Both
 * onCreate and onNewIntent call dispatchIntent, so a reused instance also handles later pushes. A
 * non-empty payload is passed to NotificationHandler.handle with 9. After that, a posted task
 * parses the "link" field. It fires a VIEW intent at the app's rong push_message URI, carrying
 * "isInkePush" and the link, only when no other activity is open and the link is non-empty.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class OppoPushDispatcher0 extends Activity {

    public final void dispatchIntent(Intent intent) {
        String data = intent.getStringExtra("data");
        // Without a payload the app is opened through the rong URI only when
        // PushUtils.noOtherActivity is true; the activity then closes.
        if (TextUtils.isEmpty(data)) {
            if (PushUtils.noOtherActivity(this)) {
                Intent distributeIntent = new Intent();
                distributeIntent.setAction(Intent.ACTION_VIEW);
                distributeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse(String.format("rong://%s/push_message/%s", getPackageName(), ""));
                distributeIntent.setData(uri);
                distributeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(distributeIntent);
            }
            finish();
            return;
        }
        NotificationHandler.handle(this, 9, data);
        // Handler() binds to the current thread's looper, here the main thread. The launch check
        // and finish() therefore run in a later message, after onCreate or onNewIntent has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // When another activity of the app is already open, no intent is sent and the
                // activity only finishes. The same happens when the link is empty.
                if (PushUtils.noOtherActivity(OppoPushDispatcher0.this)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String link = jsonObject.optString("link");
                        if (!TextUtils.isEmpty(link)) {
                            Intent distributeIntent = new Intent();
                            distributeIntent.setAction(Intent.ACTION_VIEW);
                            distributeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Uri uri = Uri.parse(String.format("rong://%s/push_message/%s", getPackageName(), ""));
                            distributeIntent.setData(uri);
                            distributeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            distributeIntent.putExtra("isInkePush", true);
                            distributeIntent.putExtra("link", link);
                            startActivity(distributeIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This runs on every branch inside run(), including a JSON parse failure, so the
                // dispatcher always closes once the posted task runs.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        dispatchIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchIntent(intent);
    }
}
