/*
 * Fetches a text body over HTTP for a given URL. configUrl is built once, at class load, by
 * appending "config.json" to the server base, so the base must end in "/". fetchJson opens the
 * connection, checks the status, reads the whole body and always disconnects.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the remote config. The server is a setting: the "ghost.server" system property, by
 * default the stub config server on this machine (stubs/server, see README).
 */
public class ServiceHandler {

    public static final String SERVER_URL = System.getProperty("ghost.server", "http://localhost:8765/");
    public static String configUrl = SERVER_URL + "config.json";

    /**
     * Does an HTTP GET and returns the body; throws on a failed connection or a status other
     * than 200.
     */
    public String fetchJson(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getResponseCode sends the request, and any status but 200 throws before any body is
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decoding only after all bytes are collected keeps intact a multi-byte UTF-8
                // character that is split across two 8192-byte reads.
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
