package app.assets;

import ru.elvalio.atlasmap.MainActivity;

/**
 * Hands the bytes to the host activity to save under the given filename.
 */
public final class SaveBytesTask implements Z.a_2 {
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
    public final Object a() {
        MainActivity mainActivity = this.bridge.host;
        String str = this.filename;
        String str2 = this.mime;
        // A null mime, or one that h0.k_2.A accepts, becomes null, so saveDownload gets
        // "application/octet-stream" instead.
        if (str2 == null || h0.k_2.A(str2)) {
            str2 = null;
        }
        mainActivity.saveDownload(this.bytes, str, str2 == null ? "application/octet-stream" : str2);
        return S.d_2.c;
    }
}
