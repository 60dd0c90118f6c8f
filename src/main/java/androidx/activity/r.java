package androidx.activity;

import android.view.Window;

import utils.CloseableUtils;

import views.BarAppearanceApi26;

/** Edge to edge on API 26 and 27: light navigation-bar icons too. */
public class r extends q_2 {
    @Override
    public CloseableUtils b(Window window) {
        return new BarAppearanceApi26(window);
    }
}
