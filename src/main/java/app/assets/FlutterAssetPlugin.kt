package app.assets

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.net.Uri

import io.flutter.embedding.engine.plugins.FlutterPlugin

import kotlinx.coroutines.Job

class FlutterAssetPlugin(
    private val assets: FlutterPlugin.FlutterAssets,
    override val context: Context,
) : AssetAwarePlugin {
    override val fallbackStub: NullStub? = null

    // Resolves the asset path from the URI, scoped to a package when the "package" query parameter is set.
    override val assetOpener: (String) -> AssetFileDescriptor = {
        val uri = Uri.parse(it)
        val pkg = uri.getQueryParameter("package")
        val asset = if (pkg.isNullOrBlank()) {
            // A blank "package" parameter counts as absent. A URI with no path looks up the empty
            // subpath instead of failing here.
            assets.getAssetFilePathBySubpath(uri.path ?: "")
        } else {
            assets.getAssetFilePathBySubpath(uri.path ?: "", pkg)
        }
        context.assets.openFd(asset)
    }
    /**
     * Each plugin instance gets its own fresh Job.
     */
    override val messageHandler = Job()
}
