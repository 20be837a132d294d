// Stand-in for Discord's webhook endpoint, which cannot be reached here: a small HTTP server on localhost that prints
// each POST to a path containing /api/webhooks/ and answers 204, as Discord does.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DiscordStandIn {
    /**
     * What was received, in order, for tests to read.
     */
    public final BlockingQueue<Post> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public DiscordStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Post post = new Post(exchange.getRequestURI().toString(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean webhook = exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().contains("/api/webhooks/");
            if (webhook) {
                System.out.println("POST " + post.uri() + System.lineSeparator() + post.body());
                received.add(post);
            }
            exchange.sendResponseHeaders(webhook ? 204 : 404, -1);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DiscordStandIn discord = new DiscordStandIn(Integer.parseInt(args[0]));
        System.out.println("Discord stand-in listening on http://localhost:" + discord.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public record Post(String uri, String body) {
    }
}
