// Stand-in for Flutter's FlutterMain: the lookup key of an asset bundled by Flutter.
package io.flutter.view;

public class FlutterMain {
    public static String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
