package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavatro.ikpush.PushListener;
import com.talrivan.cupid.LauncherActivity;

/**
 * The app's push listener: a tapped notification's link opens the app through LauncherActivity,
 * which hands the link on to MainActivity and Dart. Taps that came through a dispatcher activity
 * (the context is that activity) are routed by the dispatcher itself.
 */
public class PushOpenListener implements PushListener {

    @Override
    public void onNotification(Context context, int type, String link) {
        if (context instanceof Activity) {
            return;
        }
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra("isInkePush", true);
        intent.putExtra("link", link);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
