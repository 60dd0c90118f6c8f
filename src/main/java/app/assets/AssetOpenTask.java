/*
 * Bundles one of two deferred actions as a no-argument Kotlin function, chosen by kind. Kind 0
 * asks the RegionBridge's host activity to open the Uri argument as an external link. Any other
 * kind opens the String argument as an uncompressed asset and returns its input stream. The types
 * of target and argument must match the kind, because invoke casts them without checking.
 */
package app.assets;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.elvalio.atlasmap.MainActivity;

public final class AssetOpenTask implements Function0 {
    public final int kind;
    public final Object target;
    public final Comparable argument;

    public AssetOpenTask(Object obj, Comparable comparable, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = comparable;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // For kind 0 the target must be a RegionBridge and the argument a Uri; any other
                // types throw ClassCastException here.
                MainActivity mainActivity = ((RegionBridge) this.target).host;
                Object obj = this.argument;
                mainActivity.openExternalLink((Uri) obj);
                return Unit.INSTANCE;
            default:
                try {
                    // openFd only works for assets stored uncompressed and throws otherwise. invoke()
                    // declares no checked exceptions, so the IOException is rethrown unchecked.
                    FileInputStream stream = ((WebAssetLoader) this.target).activity.getAssets().openFd((String) this.argument).createInputStream();
                    return stream;
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
