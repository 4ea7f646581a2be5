package unnamed;

/**
 * User agent correspondent to okhttp3.OkHttpClient.
 */
public final class OkHttpUserAgent {
    /**
     * Returns a fixed string; nothing reads it from the client at runtime.
     */
    public static String getUserAgent() {
        return "okhttp/3.12.1";
    }

}
