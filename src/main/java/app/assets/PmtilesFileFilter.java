/*
 * Accepts only regular files whose name ends in ".pmtiles", so a directory named "x.pmtiles" is
 * rejected.
 */
package app.assets;

import java.io.File;
import java.io.FileFilter;

public final class PmtilesFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        if (file.isFile()) {
            String name = file.getName();
            if (name.endsWith(".pmtiles")) {
                return true;
            }
        }
        return false;
    }
}
