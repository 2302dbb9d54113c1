package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.utils.PushUtils;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.push.HuaWeiPushDispatcher;

/**
 * The app's push listener: a tapped notification's link opens the app through LauncherActivity,
 * which hands the link on to MainActivity and Dart. A dispatcher activity routes its own taps on a
 * cold start (it is the task root), and Huawei's on a running app too; those are skipped here.
 */
public class PushOpenListener implements PushListener {

    @Override
    public void onNotification(Context context, int type, String link) {
        if (context instanceof HuaWeiPushDispatcher
                || context instanceof Activity && PushUtils.noOtherActivity((Activity) context)) {
            return;
        }
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra("isInkePush", true);
        intent.putExtra("link", link);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
