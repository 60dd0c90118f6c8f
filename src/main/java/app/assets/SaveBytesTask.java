/*
 * Defers a download save for RegionBridge. invoke passes the bytes, file name and MIME type to the
 * host activity's saveDownload.
 */
package app.assets;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import ru.elvalio.atlasmap.MainActivity;

public final class SaveBytesTask implements Function0 {
    public final RegionBridge bridge;
    public final String filename;
    public final String mime;
    public final byte[] bytes;

    public SaveBytesTask(RegionBridge regionBridge, String str, String str2, byte[] bArr) {
        this.bridge = regionBridge;
        this.filename = str;
        this.mime = str2;
        this.bytes = bArr;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.bridge.host;
        String str = this.filename;
        String str2 = this.mime;
        // A null mime, or a blank one, becomes null, so saveDownload gets
        // "application/octet-stream" instead.
        if (str2 == null || StringsKt.isBlank(str2)) {
            str2 = null;
        }
        // For example, a mime of "  " saves as "application/octet-stream", while "image/png"
        // passes through unchanged.
        mainActivity.saveDownload(this.bytes, str, str2 == null ? "application/octet-stream" : str2);
        return Unit.INSTANCE;
    }
}
