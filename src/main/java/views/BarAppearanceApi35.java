/*
 * Adds nothing to the API 30 behaviour and inherits all of its methods.
 */
package views;

import android.view.Window;

public class BarAppearanceApi35 extends BarAppearanceApi30 {
    public BarAppearanceApi35(Window window) {
        super(window);
    }
}
