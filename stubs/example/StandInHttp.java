package example;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the machines of the outside servers: one HTTP server on 127.0.0.1 port 80, where
 * the hosts file stubs/hosts (JVM setting -Djdk.net.hosts.file) points sucai.example and the
 * platform's hosts, since the app's URLs carry no port. The stand-in servers add their paths.
 */
public class StandInHttp {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Waits up to a minute for the port while another run on this machine holds it.
     */
    public StandInHttp() throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 80);
        HttpServer bound = null;
        for (int tries = 120; bound == null; tries--) {
            try {
                bound = HttpServer.create(address, 0);
            } catch (BindException e) {
                if (tries == 0) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server = bound;
        server.setExecutor(executor);
        server.start();
    }

    public void add(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
