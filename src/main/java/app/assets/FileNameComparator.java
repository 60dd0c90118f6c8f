/*
 * Orders File objects by name in String.compareTo order, so "a.pmtiles" comes before "b.pmtiles".
 */
package app.assets;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        String str;
        String name = ((File) o).getName();
        String name2 = ((File) o1).getName();
        int i;
        // Because of the reference check, identical names, including two nulls, compare as 0. A
        // null first name sorts before the other and a null second name sorts after.
        if (name != name2) {
            i = 1;
            if (name == null) {
                return -1;
            }
            if (name2 != null) {
                str = name2;
                i = name.compareTo(str);
            }
        } else {
            i = 0;
        }
        return i;
    }
}
