package route;

/** One path prefix on the asset host and the handler that answers under it. */
public final class AssetRoute {
    public final String a;
    public final String b;
    public final AssetHandler c;

    public AssetRoute(String prefix, AssetHandler handler) {
        this.a = "appassets.androidplatform.net";
        this.b = prefix;
        this.c = handler;
    }
}
