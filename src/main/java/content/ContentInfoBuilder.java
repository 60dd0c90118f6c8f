package content;

import java.util.List;

/** The asset loader's kind and its route list. */
public final class ContentInfoBuilder {
    public final int a;
    public final List b;

    public ContentInfoBuilder(int kind, List routes) {
        this.a = kind;
        this.b = routes;
    }
}
