/*
 * Wraps a stream so that at most a fixed number of bytes can be read or skipped; after that it
 * reports end of stream. remaining counts down with each byte consumed.
 */
package app.assets;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {
    public long remaining;

    public LimitedInputStream(InputStream inputStream, long j) {
        super(inputStream);
        this.remaining = j;
    }

    @Override
    public final int available() throws IOException {
        // super.available() is capped by remaining and a negative value becomes 0, so a stream
        // with 10 bytes left but 4096 buffered reports 10.
        long jMin = Math.min(super.available(), this.remaining);
        return (int) (jMin < 0 ? 0L : jMin);
    }

    @Override
    public final int read() throws IOException {
        if (this.remaining <= 0) {
            return -1;
        }
        int i = super.read();
        if (i >= 0) {
            this.remaining--;
        }
        return i;
    }

    @Override
    public final long skip(long j) throws IOException {
        long j2 = this.remaining;
        if (j2 <= 0 || j <= 0) {
            return 0L;
        }
        // The skip request is capped by remaining, and only bytes actually skipped are subtracted.
        long jSkip = super.skip(Math.min(j, j2));
        if (jSkip > 0) {
            this.remaining -= jSkip;
        }
        return jSkip;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        long j = this.remaining;
        if (j <= 0) {
            return -1;
        }
        // The request is cut to remaining, so asking for 8192 bytes with 100 left reads at most
        // 100. The cast fits an int because the value is at most i2.
        int i3 = super.read(bArr, i, (int) Math.min(i2, j));
        if (i3 > 0) {
            this.remaining -= i3;
        }
        return i3;
    }
}
