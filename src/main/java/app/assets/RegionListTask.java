/*
 * Runs one of two deferred jobs as a Kotlin no-argument function, chosen by kind. Kind 0 lists the
 * region files bundled under the "regions" asset folder. It returns their names without the
 * ".pmtiles" suffix, filtered by RegionBridge.SLUG_PATTERN and sorted. Any other kind opens the
 * File target as a stream, which AtlasWebViewClient uses as the body source of a region response.
 */
package app.assets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class RegionListTask implements Function0 {
    public final int kind;
    public final Object target;

    public RegionListTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        List listM;
        switch (this.kind) {
            case 0:
                RegionBridge regionBridge = (RegionBridge) this.target;
                try {
                    // The target must be a RegionBridge, and AssetManager.list gives the entry
                    // names in the folder.
                    String[] strArr = (String[]) regionBridge.activity.getAssets().list("regions");
                    if (strArr == null) {
                        // A null listing is treated as an empty folder.
                        strArr = new String[0];
                    }
                    ArrayList arrayList = new ArrayList();
                    for (String str : strArr) {
                        // Only names ending in ".pmtiles" are kept, so "city.pmtiles" stays and
                        // "readme.txt" is dropped.
                        if (str.endsWith(".pmtiles")) {
                            arrayList.add(str);
                        }
                    }
                    ArrayList arrayList2 = new ArrayList(arrayList.size());
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String string = (String) it.next();
                        // Each ".pmtiles" name loses that suffix before the slug check.
                        arrayList2.add(StringsKt.removeSuffix(string, (CharSequence) ".pmtiles"));
                    }
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it2 = arrayList2.iterator();
                    while (true) {
                        boolean z = true;
                        if (!it2.hasNext()) {
                            break;
                        }
                        Object next = it2.next();
                        String str2 = (String) next;
                        Regex regexHolder = RegionBridge.SLUG_PATTERN;
                        // Only names that match RegionBridge.SLUG_PATTERN in full are kept.
                        if (!regexHolder.matches(str2)) {
                            z = false;
                        }
                        if (z) {
                            arrayList3.add(next);
                        }
                    }
                    // Zero or one name needs no sorting and is copied into a list as it is.
                    if (arrayList3.size() <= 1) {
                        listM = CollectionsKt.toList(arrayList3);
                    } else {
                        Object[] array = arrayList3.toArray(new Comparable[0]);
                        if (array.length > 1) {
                            // Names sort in natural String order, so ["b", "a", "c"] becomes ["a",
                            // "b", "c"]. Arrays.asList then wraps the sorted array.
                            Arrays.sort(array);
                        }
                        List listAsList = Arrays.asList(array);
                        listM = listAsList;
                    }
                } catch (IOException e) {
                    // An unreadable asset folder yields an empty list instead of throwing.
                    listM = CollectionsKt.emptyList();
                }
                return listM;
            default:
                try {
                    // invoke() declares no checked exceptions, so an IOException from opening the file
                    // is rethrown unchecked.
                    return new FileInputStream((File) this.target);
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
