package route;

/** One path prefix on the asset host and the handler that answers under it. */
public final class AssetRoute {
    public final String host;
    public final String prefix;
    public final AssetHandler handler;

    public AssetRoute(String prefix, AssetHandler handler) {
        this.host = "appassets.androidplatform.net";
        this.prefix = prefix;
        this.handler = handler;
    }
}
