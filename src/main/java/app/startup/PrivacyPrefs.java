/*
 * Two persisted boolean flags: privacy acceptance starts false until acceptPrivacy sets it, and
 * first startup starts true until clearFirstStartup sets it false.
 */
package app.startup;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

public class PrivacyPrefs {

    public static PreferenceStore.BooleanStore privacyAccepted = PreferenceStore.ofBoolean("duiyuan.privacy", false);
    public static PreferenceStore.BooleanStore firstStartup = PreferenceStore.ofBoolean("duiyuan.first_startup", true);

    public static boolean isPrivacyAccepted() {
        return privacyAccepted.get();
    }

    public static void acceptPrivacy() {
        privacyAccepted.set(true);
    }

    public static boolean isFirstStartup() {
        return firstStartup.get();
    }

    public static void clearFirstStartup() {
        firstStartup.set(false);
    }

}
