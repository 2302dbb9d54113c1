// Stand-in for Flutter's v1 FlutterApplication.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
