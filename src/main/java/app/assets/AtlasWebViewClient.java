/*
 * Serves and guards the page loaded in the WebView. Requests to the app's asset host are answered
 * locally. "/regions/" files come from the downloaded-region directory or from the bundled regions
 * assets, and ".pmtiles" assets are served with Range support. Other paths go through the first
 * matching AssetRoute. Navigation away from that host is handed to the activity as an external
 * link, and a lost render process makes the activity tear down and rebuild the WebView.
 */
package app.assets;

import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import common.SharedBase;
import kotlin.text.StringsKt;
import route.AssetHandler;
import route.AssetRoute;
import ru.elvalio.atlasmap.MainActivity;
import ru.elvalio.atlasmap.R;

public final class AtlasWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AtlasWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        Log.e("AtlasMap", "Процесс WebView завершился (crash=" + renderProcessGoneDetail.didCrash() + ") — пересоздаём страницу");
        MainActivity mainActivity = this.activity;
        RegionBridge bridge = mainActivity.jsBridge;
        // The bridge's pending work is cancelled and the dead view is removed and destroyed before
        // setupWebView(null) builds a new one. Returning true keeps the app process alive.
        bridge.cancelAll();
        ViewGroup root = mainActivity.rootLayout;
        root.removeView(webView);
        webView.destroy();
        mainActivity.webActive = false;
        Toast.makeText(mainActivity, R.string.msg_webview_restarted, 0).show();
        mainActivity.setupWebView(null);
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebAssetLoader webAssets = this.activity.regionStore;
        Uri url = webResourceRequest.getUrl();
        if (!"appassets.androidplatform.net".equals(url.getHost())) {
            // Null lets the WebView load any other host over the network as usual.
            return null;
        }
        String path = url.getPath();
        if (path == null) {
            return null;
        }
        // Value of the first "Range" header, matched case-insensitively.
        String range = null;
        for (Map.Entry<String, String> entry : webResourceRequest.getRequestHeaders().entrySet()) {
            String key = entry.getKey();
            if (key != null && key.equalsIgnoreCase("Range")) {
                range = entry.getValue();
                break;
            }
        }
        if (path.startsWith("/regions/")) {
            // For example, "/regions/city.pmtiles" gives the name "city.pmtiles".
            String name = StringsKt.removePrefix(path, (CharSequence) "/regions/");
            // A name that does not match FILE_NAME_PATTERN gets notFoundResponse() and never touches the
            // file system.
            if (!WebAssetLoader.FILE_NAME_PATTERN.matches(name)) {
                return WebAssetLoader.notFoundResponse();
            }
            File file = new File(webAssets.directory, name);
            if (file.isFile()) {
                // The body is read through a RegionListTask of kind 1, which opens the file as a
                // FileInputStream. The MIME type comes from the name and the length from the file.
                return WebAssetLoader.rangeResponse(SharedBase.getMimeType(name), file.length(), range, new RegionListTask(1, file));
            }
            // Otherwise the bundled "regions/" asset is used. If that is missing too, the result
            // is notFoundResponse().
            WebResourceResponse response = webAssets.assetResponse("regions/".concat(name), range);
            return response == null ? WebAssetLoader.notFoundResponse() : response;
        }
        if (path.startsWith("/assets/") && path.endsWith(".pmtiles")) {
            // A ".pmtiles" path under "/assets/" is looked up as an asset with that prefix
            // removed. If assetResponse returns null, the request falls through to the routes
            // below.
            WebResourceResponse response = webAssets.assetResponse(StringsKt.removePrefix(path, (CharSequence) "/assets/"), range);
            if (response != null) {
                return response;
            }
        }
        // Routes are tried in list order, and the first one whose handler is non-null answers.
        // That handler gets the path with the route prefix replaced once.
        for (AssetRoute matcher : (ArrayList<AssetRoute>) webAssets.pathHandler.routes) {
            boolean isHttp = url.getScheme().equals("http");
            String prefix = matcher.prefix;
            AssetHandler handler;
            // With this test, only an https URL whose authority equals the route's host and whose
            // path starts with its prefix selects a handler; any http URL is skipped.
            if (isHttp || !url.getScheme().equals("http") && !url.getScheme().equals("https")
                    || !url.getAuthority().equals(matcher.host) || !url.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = matcher.handler;
            }
            if (handler == null) {
                continue;
            }
            return handler.handle(url.getPath().replaceFirst(prefix, ""));
        }
        // When nothing matches, null leaves the request to the WebView.
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if ("appassets.androidplatform.net".equals(webResourceRequest.getUrl().getHost())) {
            // Links within the asset host stay in the WebView; returning false lets it navigate.
            return false;
        }
        MainActivity mainActivity = this.activity;
        Uri url = webResourceRequest.getUrl();
        mainActivity.openExternalLink(url);
        // Every other URL opens outside the app, and returning true stops the WebView from loading
        // it.
        return true;
    }
}
