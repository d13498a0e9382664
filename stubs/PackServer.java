/*
 * Stand-in for the tour download server, which no registry serves: a small HTTP
 * server on this machine that serves the files under a folder, as DownloadScreen
 * asks for them: manifest.txt, then <folder>/metainfo.bin and <folder>/0.bin ...
 *
 * Run: java stubs/PackServer.java [port] [folder]   (default 8765 stubs/packs)
 */
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public final class PackServer {

	/** Starts serving the files under root on localhost:port. */
	public static HttpServer start(int port, final File root) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			boolean found = file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File root = new File(args.length > 1 ? args[1] : "stubs/packs");
		start(port, root);
		System.out.println("serving " + root + " on http://localhost:" + port + "/");
	}
}
