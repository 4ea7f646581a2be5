/*
 * Starts one local Python http.server per test JVM over stubs/server and points
 * ServiceHandler.configUrl at its config.json. The base URL is kept in a static, so later calls
 * reuse the running server. Every call still resets configUrl, undoing any change a test made to
 * it.
 */
package com.bralalin.ghost_video_call;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ServiceHandler;

/**
 * Serves stubs/server (the remote config and ghost videos) with Python's http.server on a free
 * port of this machine, and points ServiceHandler.configUrl at it.
 */
public final class StubServer {

    private static String baseUrl;

    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            int port;
            // Binding port 0 picks a free port, and the socket is closed before Python binds to
            // it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port),
                    "--bind", "127.0.0.1", "--directory", new File("stubs/server").getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The shutdown hook ends the Python process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Tries to connect every 100 ms until the server accepts. After a little over 100
            // failed tries, about ten seconds, the last error is thrown.
            for (int tries = 0; ; tries++) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException notYet) {
                    if (tries > 100) {
                        throw notYet;
                    }
                    Thread.sleep(100);
                }
            }
            baseUrl = "http://127.0.0.1:" + port + "/";
        }
        ServiceHandler.configUrl = baseUrl + "config.json";
        return baseUrl;
    }
}
