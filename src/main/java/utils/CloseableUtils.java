package utils;

import android.view.View;
import android.view.Window;

import androidx.activity.I_2;

/**
 * Base of the edge-to-edge implementations (applyEdgeToEdge, configureWindow) and the bar-appearance
 * controllers (setLightStatusBars, setLightNavigationBars). Each method does nothing here.
 */
public class CloseableUtils {
    public void applyEdgeToEdge(I_2 statusStyle, I_2 navigationStyle, Window window, View view, boolean statusIsDark, boolean navigationIsDark) {
    }

    public void configureWindow(Window window) {
    }

    public void setLightStatusBars(boolean light) {
    }

    public void setLightNavigationBars(boolean light) {
    }
}
