/*
 * Hosts one full-screen WebView that loads a bundled page from an https app-assets URL, with a
 * JavaScript bridge, web and chrome clients, a download listener and a WebAssetLoader over a
 * "regions" folder in app storage. onCreate styles the window edge-to-edge before super.onCreate,
 * builds a FrameLayout root and then calls setupWebView. The later lifecycle callbacks forward
 * pause, resume, state saving and destroy to the WebView only while webActive is true.
 * Configuration changes reapply bar icon colours, backgrounds and force-dark. Downloads get a
 * sanitised file name before a FileSaver runs on its own thread, and external links open only for
 * a fixed set of schemes.
 */
package ru.elvalio.atlasmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.DarkModeDetector;
import androidx.activity.DefaultScrims;
import androidx.activity.EdgeToEdgeApi26;
import androidx.activity.EdgeToEdgeApi28;
import androidx.activity.EdgeToEdgeApi29;
import androidx.activity.EdgeToEdgeApi30;
import androidx.activity.EdgeToEdgeBase;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultContract;
import androidx.activity.result.ActivityResultLauncher;

import base.CompatActivity;
import base.ContextReadyListener;

import androidx.core.view.ViewCompat;
import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import state.StateProvider;

import text.StringUtils;

import utils.SystemBarController;

import views.BarAppearanceApi26;
import views.BarAppearanceApi30;
import views.BarAppearanceApi35;
import views.BarAppearanceLegacy;

import app.assets.AtlasWebChromeClient;
import app.assets.AtlasWebViewClient;
import app.assets.DownloadHandler;
import app.assets.FileSaver;
import app.assets.MainActivityCallback;
import app.assets.PageBackCallback;
import app.assets.RegionBridge;
import app.assets.WebAssetLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class MainActivity extends CompatActivity {
    public final ActivityResultLauncher permissionLauncher;
    public FrameLayout rootLayout;
    public WebView webView;
    public RegionBridge jsBridge;
    public WebAssetLoader regionStore;
    public ValueCallback filePathCallback;
    public Pair pendingGeolocation;
    /**
     * Set true in setupWebView and cleared in onDestroy just before the WebView is destroyed; each
     * lifecycle method checks it before touching the WebView.
     */
    public boolean webActive;
    public final ActivityResultLauncher filePickerLauncher;

    public static final int NO_FLAGS = 0;

    /**
     * Both result launchers are registered during construction, so they exist before any lifecycle
     * callback. The file picker uses callback id 0 and the permission launcher uses id 1.
     */
    public MainActivity() {
        // Registers a saved-state provider under "androidx:appcompat" and a context-ready
        // listener; both are set up in the constructor, before onCreate runs.
        savedStateController.registry.registerProvider("androidx:appcompat", new StateProvider(this));
        addContextListener(new ContextReadyListener(this));
        ActivityResultContract pickContract = new ActivityResultContract(2);
        this.filePickerLauncher = registerForResult(new MainActivityCallback(this, 0), pickContract);
        ActivityResultContract permissionContract = new ActivityResultContract(1);
        this.permissionLauncher = registerForResult(new MainActivityCallback(this, 1), permissionContract);
    }

    /**
     * Builds a file name in five steps: trim, replace forbidden characters with "_", strip edge
     * dots and spaces, keep the last 120 characters, and append an extension from the MIME type.
     * If StringUtils.hasExtension reports no extension, "  ../report?.  " with "application/pdf;
     * charset=x" becomes ".._report_." after replacement, then "_report_", then "_report_.pdf".
     */
    public static String sanitizeFileName(String name, String mimeType) {
        String trimmed = StringsKt.trim((CharSequence) name).toString();
        // Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // the pipe and any control character; each match becomes one underscore.
        Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
        Intrinsics.checkNotNullExpressionValue(invalidChars, "compile(...)");
        Intrinsics.checkNotNullParameter(trimmed, "input");
        String replaced = invalidChars.matcher(trimmed).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(replaced, "replaceAll(...)");

        // Strip leading and trailing dots and spaces
        char[] trimChars = new char[]{'.', ' '};
        int length = replaced.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Moves start forward past leading dots and spaces until another character is met, then
        // moves length back from the end. For "..a. " start stops at 2 on 'a', length falls from 4
        // to 2, and the result is "a". Input made only of dots and spaces leaves start past
        // length, which gives an empty string.
        while (start <= length) {
            char ch = replaced.charAt(!startFound ? start : length);
            int matchIndex = 0;
            while (true) {
                // Linear search of the two trim characters; matchIndex ends at -1 when the
                // character is neither a dot nor a space.
                if (matchIndex < 2) {
                    if (ch == trimChars[matchIndex]) {
                        break;
                    }
                    matchIndex++;
                } else {
                    matchIndex = -1;
                    break;
                }
            }
            boolean isTrimChar = matchIndex >= 0;
            if (!startFound) {
                if (!isTrimChar) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isTrimChar) {
                break;
            } else {
                length--;
            }
        }
        String trimmedName = replaced.subSequence(start, length + 1).toString();
        // Keep at most the last 120 characters
        if (trimmedName.length() > 120) {
            int length2 = trimmedName.length();
            // The name is longer than 120 here, so the min always yields 120 and the tail is kept,
            // which keeps any extension: a 150-character name becomes substring(30).
            trimmedName = trimmedName.substring(length2 - (120 > length2 ? length2 : 120));
            Intrinsics.checkNotNullExpressionValue(trimmedName, "substring(...)");
        }
        // Empty names, such as "..." or blanks, fall back to "atlasmap-" plus the current time;
        // Locale.ROOT keeps the digits ASCII whatever the device language.
        if (trimmedName.length() == 0) {
            trimmedName = "atlasmap-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
        }
        if (StringUtils.hasExtension(trimmedName)) {
            return trimmedName;
        }
        String type = mimeType;
        String extension = "";
        String baseType;
        String lowerCase;
        // Drops any parameters after ';', then trims and lowercases, so "Image/PNG ; q=1" becomes
        // "image/png"; without a ';' the whole string is kept. A null MIME type adds no extension.
        if (type != null && (baseType = StringsKt.trim((CharSequence) StringsKt.substringBefore(type,
                ';', type)).toString()) != null) {
            lowerCase = baseType.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        } else {
            lowerCase = null;
        }
        if (lowerCase != null) {
            // Both geo+json and plain json map to ".json"; any type not listed here adds nothing,
            // leaving the name without an extension.
            extension = switch (lowerCase) {
                case "application/pdf" -> ".pdf";
                case "application/gpx+xml" -> ".gpx";
                case "application/geo+json", "application/json" -> ".json";
                case "text/csv" -> ".csv";
                case "text/plain" -> ".txt";
                case "image/png" -> ".png";
                case "image/jpeg" -> ".jpg";
                default -> "";
            };
        }
        return trimmedName + extension;
    }

    /**
     * Does nothing on API 33 and above or when the WebView lacks FORCE_DARK. Otherwise it first
     * sets the dark strategy when that feature exists, then turns force-dark on or off to match
     * the current night mode.
     */
    public final void applyForceDark() {
        if (Build.VERSION.SDK_INT < 33 && WebViewFeature.isFeatureSupported("FORCE_DARK")) {

            if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                WebView web = this.webView;
                if (web == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                WebSettings settings = web.getSettings();
                if (!WebViewFeatureInternal.FORCE_DARK_STRATEGY.isSupportedByWebView()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                // The strategy setting is not on the framework WebSettings, so the settings object
                // is converted to its support-library boundary interface and the value is set
                // there.
                WebkitToCompatConverterBoundaryInterface converter = WebViewGlueCommunicator.getFactory().getWebkitToCompatConverter();
                WebSettingsBoundaryInterface compatSettings = (WebSettingsBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface.class, converter.convertSettings(settings));
                compatSettings.setForceDarkBehavior(1);
            }
            WebView web = this.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            WebSettings settings = web.getSettings();
            // uiMode masked with 48 (UI_MODE_NIGHT_MASK) equals 32 (UI_MODE_NIGHT_YES) in night
            // mode, giving WebSettings.FORCE_DARK_ON (2); otherwise FORCE_DARK_OFF (0).
            int forceDarkMode = (getResources().getConfiguration().uiMode & 48) == 32 ? 2 : 0;
            ApiFeature forceDarkFeature = WebViewFeatureInternal.FORCE_DARK;
            // Uses the framework setter when the platform supports it, then the WebView APK's
            // boundary interface, and throws if neither supports force-dark.
            if (forceDarkFeature.isSupportedByFramework()) {
                settings.setForceDark(forceDarkMode);
                return;
            }
            if (forceDarkFeature.isSupportedByWebView()) {
                WebkitToCompatConverterBoundaryInterface converter = WebViewGlueCommunicator.getFactory().getWebkitToCompatConverter();
                WebSettingsBoundaryInterface compatSettings = (WebSettingsBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface.class, converter.convertSettings(settings));
                compatSettings.setForceDark(forceDarkMode);
                return;
            }
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        }
    }

    /**
     * Night mode may have flipped, so the bar icon style, the root background and, while the
     * WebView is alive, its background and force-dark setting are all reapplied from
     * window_background.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        updateSystemBarStyle();
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        frameLayout.setBackgroundColor(getColor(R.color.window_background));
        if (this.webActive) {
            WebView web = this.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.setBackgroundColor(getColor(R.color.window_background));
            applyForceDark();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SystemBarStyle style = new SystemBarStyle(Color.TRANSPARENT, Color.TRANSPARENT, DarkModeDetector.DEFAULT);
        int lightScrim = DefaultScrims.LIGHT;
        int darkScrim = DefaultScrims.DARK;
        Function darkModeCheck = DarkModeDetector.DEFAULT;
        SystemBarStyle style2 = new SystemBarStyle(lightScrim, darkScrim, darkModeCheck);
        View view = getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(view, "window.decorView");
        Resources resources = view.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "view.resources");
        // Both flags come from the same detector on the same resources, so they always agree; they
        // go to applyEdgeToEdge with the two styles.
        boolean booleanValue = (Boolean) darkModeCheck.apply(resources);
        View view2 = view;
        Resources resources2 = view2.getResources();
        Intrinsics.checkNotNullExpressionValue(resources2, "view.resources");
        boolean booleanValue2 = (Boolean) darkModeCheck.apply(resources2);
        // Picks the edge-to-edge implementation for the running API level: 30+, 29, 28, 26, or the
        // base version below 26.
        SystemBarController impl = Build.VERSION.SDK_INT >= 30 ? new EdgeToEdgeApi30()
                : (Build.VERSION.SDK_INT >= 29 ? new EdgeToEdgeApi29()
                : (Build.VERSION.SDK_INT >= 28 ? new EdgeToEdgeApi28()
                : (Build.VERSION.SDK_INT >= 26 ? new EdgeToEdgeApi26()
                : new EdgeToEdgeBase())));
        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        impl.applyEdgeToEdge(style, style2, window, view2, booleanValue, booleanValue2);
        Window window2 = getWindow();
        Intrinsics.checkNotNullExpressionValue(window2, "window");
        impl.configureWindow(window2);
        // The window is configured first, and the content is built after super.onCreate.
        super.onCreate(savedInstanceState);
        this.rootLayout = new FrameLayout(this);
        FrameLayout frameLayout = this.rootLayout;
        frameLayout.setBackgroundColor(getColor(R.color.window_background));
        FrameLayout root = this.rootLayout;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        setContentView(root);
        FrameLayout root2 = this.rootLayout;
        if (root2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        // RootInsetsListener handles the window insets for the root, since the window is drawn
        // edge-to-edge.
        views.RootInsetsListener inset = new views.RootInsetsListener();
        ViewCompat.setOnApplyWindowInsetsListener(root2, inset);
        updateSystemBarStyle();
        // Needs rootLayout, so it runs after the root exists; the back-press callback is added
        // after the WebView is set up.
        setupWebView(savedInstanceState);
        ((OnBackPressedDispatcher) backPressedDispatcher.get()).addCallback(this, new PageBackCallback(this));
    }

    /**
     * Cancels bridge work first, then clears webActive before destroying the WebView so later
     * callbacks skip it.
     */
    @Override
    public final void onDestroy() {
        RegionBridge bridge = this.jsBridge;
        if (bridge != null) {
            bridge.cancelAll();
        }
        if (this.webActive) {
            this.webActive = false;
            WebView web = this.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the WebView only while it exists and is not destroyed.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (this.webActive) {
            WebView web = this.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.onPause();
        }
    }

    /**
     * Resumes the WebView under the same webActive guard as onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.webActive) {
            WebView web = this.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.onResume();
        }
    }

    /**
     * The WebView history written here is the bundle that onCreate later passes to setupWebView
     * for restoreState.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        if (this.webActive) {
            WebView web = this.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.saveState(outState);
        }
    }

    /**
     * Creates the WebView, marks it active, fills the root with it, configures settings, bridge
     * and clients, applies force-dark, then restores saved history or loads the start page.
     */
    public final void setupWebView(Bundle savedInstanceState) {
        WebView web = new WebView(this);
        this.webView = web;
        this.webActive = true;
        web.setBackgroundColor(getColor(R.color.window_background));
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        WebView web3 = this.webView;
        if (web3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // -1 is MATCH_PARENT for both width and height, so the WebView fills the root.
        frameLayout.addView(web3, new FrameLayout.LayoutParams(-1, -1));
        File dir = getFilesDir();
        File regionsDir = new File(dir, "regions");
        this.regionStore = new WebAssetLoader(this, regionsDir);
        WebView web4 = this.webView;
        if (web4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        WebSettings settings = web4.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content URLs are blocked, so the page is loaded over the https app-assets URL
        // below.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // A fixed text zoom of 100 keeps the system font scale from resizing page text.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The https page loads no plain-http subresource.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String userAgent = settings.getUserAgentString();
        // Appends an app marker to the default user agent so the page can tell it is running
        // inside this app.
        settings.setUserAgentString(userAgent + " AtlasMap/1.0.0");
        WebView web5 = this.webView;
        if (web5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web5.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebView web6 = this.webView;
        if (web6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        this.jsBridge = new RegionBridge(this, web6, this);
        WebView web7 = this.webView;
        if (web7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        RegionBridge jsBridge = this.jsBridge;
        // The page's JavaScript reaches the bridge as the global AtlasMapNative.
        web7.addJavascriptInterface(jsBridge, "AtlasMapNative");
        WebView web8 = this.webView;
        if (web8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        AtlasWebViewClient webViewClient = new AtlasWebViewClient(this);
        web8.setWebViewClient(webViewClient);
        WebView web9 = this.webView;
        if (web9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        AtlasWebChromeClient chromeClient = new AtlasWebChromeClient(this);
        web9.setWebChromeClient(chromeClient);
        WebView web10 = this.webView;
        if (web10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        DownloadHandler downloadListener = new DownloadHandler(this);
        web10.setDownloadListener(downloadListener);
        // Runs after the settings above, as it writes to this WebView's settings.
        applyForceDark();
        if (savedInstanceState != null) {
            WebView web11 = this.webView;
            if (web11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // restoreState returns null when nothing could be restored; then the code falls
            // through and loads the start page.
            if (web11.restoreState(savedInstanceState) != null) {
                return;
            }
        }
        String url = "https://appassets.androidplatform.net/assets/web/index.html";
        WebView web12 = this.webView;
        if (web12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        web12.loadUrl(url);
    }

    // Opens the link in another app, only for the listed schemes
    public final void openExternalLink(Uri uri) {
        String s = uri.getScheme();
        // The scheme is lowercased with Locale.ROOT so "HTTPS" matches; a URI with no scheme opens
        // nothing.
        String scheme = s != null ? s.toLowerCase(Locale.ROOT) : null;
        if (scheme != null) {
            switch (scheme) {
                case "https":
                case "mailto":
                case "tel":
                case "sms":
                case "smsto":
                case "geo":
                case "market":
                case "http":
                    break;
                default:
                    return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
                Intent url2 = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(url2);
                return;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.err_no_link_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sanitises the name first, then runs FileSaver on a new Thread; nothing here waits for it or
     * reports its result.
     */
    public final void saveDownload(byte[] bytes, String name, String mimeType) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        String safeName = sanitizeFileName(name, mimeType);
        FileSaver downloader = new FileSaver(this, safeName, bytes, mimeType);
        new Thread(downloader).start();
    }

    /**
     * Dark icons go on light bars and light icons in night mode, through the controller for the
     * running API level (35+, 30+, 26+ or older); the decor view then gets window_background as
     * its background.
     */
    public final void updateSystemBarStyle() {
        SystemBarController insetsCtrl;
        boolean isDark = (getResources().getConfiguration().uiMode & 48) == 32;
        Window window = getWindow();
        getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 35) {
            insetsCtrl = new BarAppearanceApi35(window);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insetsCtrl = new BarAppearanceApi30(window);
        } else if (Build.VERSION.SDK_INT >= 26) {
            insetsCtrl = new BarAppearanceApi26(window);
        } else {
            insetsCtrl = new BarAppearanceLegacy(window);
        }
        insetsCtrl.setLightStatusBars(!isDark);
        insetsCtrl.setLightNavigationBars(!isDark);
        int color = getColor(R.color.window_background);
        View view = getWindow().getDecorView();
        view.setBackgroundColor(color);
    }
}
