/*
 * Static fallbacks that take the SplashScreen as an explicit argument: the splash view is treated
 * as not remembering its transition, and no state is saved.
 */
package app.splash;

import android.annotation.SuppressLint;
import android.os.Bundle;

import io.flutter.embedding.android.SplashScreen;

// Default implementations of SplashScreen's optional methods.
public final class SplashScreenDefaults {
  @SuppressLint("NewApi")
  public static boolean $default$doesSplashViewRememberItsTransition(SplashScreen splashScreen) {
    return false;
  }

  @SuppressLint("NewApi")
  public static Bundle $default$saveSplashScreenState(SplashScreen splashScreen) {
    return null;
  }
}
