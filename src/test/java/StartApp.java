/*
 * Runs the launch path end to end. It builds LauncherActivity and prints the dialog that activity
 * shows, then taps confirm. It starts MainActivity from the intent the launcher fired and prints
 * whether it shares the engine Dart holds, and which channels have handlers. Nothing is asserted,
 * so the test passes unless a step throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.talrivan.sweetlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Dart;

/** Starts the app in its host, Robolectric, and prints what it shows: `mvn -q test -Dtest=StartApp`. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Dart.bindServices();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The latest dialog is the one LauncherActivity showed during setup; text casts each view
        // to TextView, so a missing id throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("LauncherActivity shows: " + text(dialog, R.id.tv_title));
        System.out.println("  " + text(dialog, R.id.txt_content_header));
        System.out.println("  [" + text(dialog, R.id.btn_confirm) + "] [" + text(dialog, R.id.btn_cancle) + "]");

        System.out.println("Agreeing.");
        dialog.findViewById(R.id.btn_confirm).performClick();
        Dart.idle();
        // The intent the launcher started is handed to MainActivity, so it starts with the
        // launcher's extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dart.idle();
        System.out.println("MainActivity is up on the cached engine: "
                + (main.getFlutterEngine() == Dart.engine())
                + ", Dart running: " + Dart.engine().getDartExecutor().isExecutingDart());
        System.out.println("Channels with handlers:");
        for (String channel : Dart.engine().getDartExecutor().channelsWithHandlers()) {
            System.out.println("  " + channel);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
