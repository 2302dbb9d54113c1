/*
 * Launch screen that switches to fullscreen, using short-edge cutout mode on P and later, then
 * checks the stored privacy consent. With consent it forwards straight to MainActivity. Otherwise
 * it shows a privacy dialog: agreeing records consent, runs AppInitializer.onAppCreate and
 * forwards. Each refusal reshows the dialog in a new state, and the third refusal exits the
 * process.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.core.main.AppInitializer;
import app.privacy.PrivacyDialog;
import app.startup.PrivacyPrefs;
import app.push.WindowHelper;

public class LauncherActivity extends Activity {

    /**
     * Counts refusals. The first two give setState(1) and setState(2); the third ends the process.
     */
    public int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before any content is added to the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        WindowHelper.setupWindow(this);

        if (PrivacyPrefs.isPrivacyAccepted()) {
            startMainActivity();
        } else {
            showPrivacyDialog();
        }
    }

    public final void showPrivacyDialog() {

        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setOnConfirmListener(new PrivacyDialog.ConfirmListener() {
            @Override
            public void onAgree(Dialog shownDialog) {
                PrivacyPrefs.acceptPrivacy();
                AppInitializer.onAppCreate();
                enterMain(LauncherActivity.this);
            }

            @Override
            public void onDisagree(Dialog shownDialog) {
                // Three refusals are allowed in total: retryCount 3 is the first value above 2.
                retryCount++;
                if (retryCount > 2) {
                    System.exit(0);
                } else {
                    dialog.dismiss();
                    dialog.setState(retryCount);
                    dialog.show();
                }
            }
        });

        // If show throws, the error is only printed and the activity stays with no dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterMain(LauncherActivity activity) {
        activity.startMainActivity();
    }

    public final void startMainActivity() {
        Intent intent = getIntent();
        final Intent mainIntent;
        if (intent != null) {
            // cloneFilter keeps action, data, type and categories but not extras, so extras are
            // copied separately. The class is then switched to MainActivity.
            mainIntent = intent.cloneFilter();
            if (intent.getExtras() != null) {
                mainIntent.putExtras(intent.getExtras());
            }
            mainIntent.setData(intent.getData());
            mainIntent.setClass(this, MainActivity.class);

        } else {
            mainIntent = new Intent(this, MainActivity.class);
        }
        startActivity(mainIntent);
        // Zero animations make the switch appear instant, and finish removes this activity from
        // the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
