/*
 * Drives the main activity under Robolectric and checks its behaviour end to end: back handling
 * that asks the page first, rebuilding the WebView after its renderer dies, lifecycle and saved
 * state reaching the WebView, day and night colours and bar icons, console logging by level,
 * keyboard content handed to a view, and edge-to-edge insets. Each test starts from the activity
 * that AppTestBase sets up and inspects the WebView through its Robolectric shadow.
 */
package ru.elvalio.atlasmap;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import androidx.core.graphics.Insets;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsCompat.Type;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import app.assets.MainActivityCallback;
import app.assets.RegionBridge;
import base.SavedStateRegistry;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowPhoneWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ActivityTest extends AppTestBase {
    /**
     * The URL the activity loads first; tests compare loaded URLs against it after restarts and
     * rebuilds.
     */
    static final String START = "https://appassets.androidplatform.net/assets/web/index.html";

    /**
     * Presses back, checks that the activity asked the page through an evaluated script naming
     * onBack, then answers that script's callback with the given result, as the page would.
     */
    private void back(String answer) {
        activity.onBackPressed();
        assertTrue(web().getLastEvaluatedJavascript().contains("onBack"));
        web().getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    }

    @Test
    public void backAsksPageThenHistoryThenTask() {
        web().setCanGoBack(true);
        // A "true" answer means the page handled back itself, so the WebView's history is not
        // touched.
        back("true");
        assertEquals(0, web().getGoBackInvocations());
        // With the page declining and history available, the activity goes back one step instead
        // of leaving.
        back("false");
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        web().setCanGoBack(false);
        // With neither the page nor the history taking it, back moves the task behind others, and
        // goBack is not called again.
        back("false");
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void rendererGoneRebuildsWebView() {
        WebView old = activity.webView;
        RegionBridge oldBridge = activity.jsBridge;
        RenderProcessGoneDetail detail = new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        // Returning true tells the WebView the app handled the lost renderer; the old view must
        // then be destroyed and detached, a toast shown, and a fresh view added to the root and
        // loaded with START.
        assertTrue(web().getWebViewClient().onRenderProcessGone(old, detail));
        assertTrue(shadowOf(old).wasDestroyCalled());
        assertEquals(-1, activity.rootLayout.indexOfChild(old));
        assertEquals(activity.getString(R.string.msg_webview_restarted), ShadowToast.getTextOfLatestToast());
        assertNotSame(old, activity.webView);
        assertSame(activity.rootLayout, activity.webView.getParent());
        assertEquals(START, web().getLastLoadedUrl());
        // A new bridge object is registered under the same JavaScript name, so the page talks to
        // the replacement.
        assertNotSame(oldBridge, activity.jsBridge);
        assertSame(activity.jsBridge, web().getJavascriptInterface("AtlasMapNative"));
        // Posting through the old bridge and then reattaching the old view checks that its queued
        // script never runs on the destroyed WebView.
        oldBridge.callJs("onX");
        activity.rootLayout.addView(old); // attached again, old posts would run
        runPosted();
        assertNull(shadowOf(old).getLastEvaluatedJavascript());
        // The new bridge still works: runPosted reports exactly one evaluated script for it.
        activity.jsBridge.callJs("onX");
        assertEquals(1, runPosted().size());
    }

    /**
     * Builds a second activity through the full lifecycle with the given saved state, as the
     * system restores one.
     */
    private MainActivity restart(Bundle state) {
        return Robolectric.buildActivity(MainActivity.class).setup(state).get();
    }

    /**
     * Keeps only the two light-icon bits, so other appearance flags cannot disturb the
     * comparisons; 0 means neither bar has light-mode icons.
     */
    private int appearance() {
        return activity.getWindow().getInsetsController().getSystemBarsAppearance()
                & (APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    /**
     * Checks that the root layout's background and the WebView's background are both the given
     * colour.
     */
    private void assertColours(int colour) {
        assertEquals(colour, ((ColorDrawable) activity.rootLayout.getBackground()).getColor());
        assertEquals(colour, web().getBackgroundColor());
    }

    @Test
    public void lifecycleReachesWebView() {
        // setup() has already resumed the activity, so the WebView must have been resumed and not
        // paused.
        assertTrue(web().wasOnResumeCalled());
        assertFalse(web().wasOnPauseCalled());
        Bundle fresh = new Bundle();
        // Pausing reaches the WebView, and saving writes the appcompat provider's entry into the
        // registry's bundle.
        controller.pause().saveInstanceState(fresh);
        assertTrue(web().wasOnPauseCalled());
        assertTrue(fresh.getBundle(SavedStateRegistry.KEY).containsKey("androidx:appcompat"));
        // A restore from this first save loads START.
        assertEquals(START, shadowOf(restart(fresh).webView).getLastLoadedUrl());

        // After a hash change is recorded in history, the saved state carries the current URL,
        // which the restored activity loads instead of START.
        web().pushEntryToHistory(START + "#map");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        MainActivity again = restart(saved);
        assertEquals(START + "#map", shadowOf(again.webView).getLastLoadedUrl());

        // Resuming in the default day mode gives both bars light-mode icons and both backgrounds
        // the light colour.
        controller.resume();
        assertColours(0xFFF4F1EA);
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS, appearance());
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // Switching uiMode to night recolours both backgrounds and clears both light-icon bits.
        controller.configurationChange(night);
        assertColours(0xFF1B1D21);
        assertEquals(0, appearance());

        // Destroying the activity must destroy the WebView as well.
        controller.pause().stop().destroy();
        assertTrue(web().wasDestroyCalled());
    }

    @Test
    public void consoleMessagesLogByLevel() {
        // One message per level; the last three log entries under the app's tag must map ERROR,
        // WARNING and LOG to Log.ERROR, Log.WARN and Log.INFO in that order.
        MessageLevel[] levels = {MessageLevel.ERROR, MessageLevel.WARNING, MessageLevel.LOG};
        for (MessageLevel level : levels) {
            web().getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom", "https://h/a/file.js", 3, level));
        }
        List<LogItem> logs = ShadowLog.getLogsForTag("AtlasMap");
        // Earlier entries under the same tag are ignored by keeping just the last three.
        logs = logs.subList(logs.size() - 3, logs.size());
        int[] want = {Log.ERROR, Log.WARN, Log.INFO};
        for (int i = 0; i < 3; i++) {
            assertEquals(want[i], logs.get(i).type);
            // Each line must carry the message text and the source file name with its line number,
            // as file.js:3.
            assertTrue(logs.get(i).msg, logs.get(i).msg.contains("boom") && logs.get(i).msg.contains("file.js:3"));
        }
    }

    @Test
    public void keyboardContentGoesToView() {
        View view = new View(activity);
        List<ContentInfoCompat> got = new ArrayList<>();
        // The listener takes the first payload whole by returning null and hands the second back
        // unconsumed, so commitContent can be seen returning true and then false.
        ViewCompat.setOnReceiveContentListener(view, new String[]{"image/*"}, (v, p) -> {
            got.add(p);
            return got.size() > 1 ? p : null;
        });
        Uri content = Uri.parse("content://media/x/1");
        Uri link = Uri.parse("https://h/1");
        InputContentInfoCompat info = new InputContentInfoCompat(content, new ClipDescription("img", new String[]{"image/png"}), link);
        MainActivityCallback callback = new MainActivityCallback(view, 0);
        // The first commit is consumed, and its payload carries the content URI as the clip's item
        // and the link URI alongside.
        assertTrue(callback.commitContent(info, 0, null));
        assertEquals(content, got.get(0).getClip().getItemAt(0).getUri());
        assertEquals(link, got.get(0).getLinkUri());
        // The second commit comes back unconsumed from the listener, so commitContent reports
        // false.
        assertFalse(callback.commitContent(info, 0, null));
    }

    /**
     * Dispatches system-bar insets of 1, 2, 3, 4 (left, top, right, bottom) and a bottom IME inset
     * of the given height to the root layout.
     */
    private void insets(int imeBottom) {
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(Type.systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(Type.ime(), Insets.of(0, 0, 0, imeBottom)).build();
        ViewCompat.dispatchApplyWindowInsets(activity.rootLayout, insets);
    }

    @Test
    public void windowGoesEdgeToEdge() {
        // The window must not fit system windows, so the app draws edge to edge and pads the root
        // itself.
        assertFalse(((ShadowPhoneWindow) Shadow.extract(activity.getWindow())).getDecorFitsSystemWindows());
        View root = activity.rootLayout;
        insets(0);
        // With no keyboard the padding equals the bar insets exactly.
        assertArrayEquals(new int[]{1, 2, 3, 4}, new int[]{root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()});
        // A 50-pixel keyboard beats the 4-pixel bottom bar, so bottom padding becomes max(4, 50) =
        // 50 while the top stays 2.
        insets(50);
        assertEquals(50, root.getPaddingBottom());
        assertEquals(2, root.getPaddingTop());
    }
}
