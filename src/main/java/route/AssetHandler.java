package route;

import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;

import app.assets.WebAssetLoader;
import common.SharedBase;
import kotlin.collections.MapsKt;

/** Answers a path with the bundled asset under it, opened as a stream since an APK compresses most assets. */
public final class AssetHandler {
    public final WebAssetLoader loader;

    public AssetHandler(WebAssetLoader loader) {
        this.loader = loader;
    }

    public final WebResourceResponse handle(String path) {
        InputStream stream;
        try {
            stream = this.loader.activity.getAssets().open(path);
        } catch (IOException e) {
            return WebAssetLoader.notFoundResponse();
        }
        return new WebResourceResponse(SharedBase.getMimeType(path), null, 200, "OK", MapsKt.emptyMap(), stream);
    }
}
