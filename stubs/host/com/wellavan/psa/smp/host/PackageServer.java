/*
 * Stand-in for the app's download server (http://downloads.example/data/packages_test), which can't
 * be had: a small HTTP server on 127.0.0.1 serving the sample packages that stubs/server/build.sh
 * builds into target/packages. The app reaches it unchanged through the JVM's proxy setting.
 * See README.md, "Stand-ins".
 */
package com.wellavan.psa.smp.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PackageServer {

	public static final File PACKAGES = new File("target/packages");

	private final HttpServer server;

	private PackageServer(HttpServer server) {
		this.server = server;
	}

	// Démarre le serveur sur un port libre et y dirige le proxy HTTP de la JVM
	public static PackageServer start() throws IOException {
		final File root = PACKAGES.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
			if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return new PackageServer(server);
	}

	// Arrête le serveur : l'adresse du proxy ne répond plus
	public void stop() {
		server.stop(0);
	}
}
