package route;

import java.util.List;

/** The asset loader's kind and its route list. */
public final class AssetRoutes {
    public final int kind;
    public final List routes;

    public AssetRoutes(int kind, List routes) {
        this.kind = kind;
        this.routes = routes;
    }
}
