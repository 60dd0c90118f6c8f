package androidx.activity;

import android.view.Window;

import utils.SystemBarController;

import views.BarAppearanceApi26;

/** Edge to edge on API 26 and 27: light navigation-bar icons too. */
public class EdgeToEdgeApi26 extends EdgeToEdgeBase {
    @Override
    public SystemBarController barAppearance(Window window) {
        return new BarAppearanceApi26(window);
    }
}
