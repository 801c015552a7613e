// Stand-in for the vendor's sign-in/licence cloud (not the real service): accounts, verification codes, authentication, device registration and update information; it refuses every licence.
package com.eldanex.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on a loopback port. Paths (parameters in the query or a form body):
 * <ul>
 * <li>/cloud/code: email; answers code</li>
 * <li>/cloud/account: userid, password, fname, lname, company, installtype, clienttype, product;
 * needs a code sent to userid first; answers ACCOUNTID</li>
 * <li>/cloud/auth: userid, password, product, context; answers status, details, ACCOUNTID and
 * licenses (always empty)</li>
 * <li>/cloud/device: accountid, userid, devicename; always an XML error</li>
 * <li>/cloud/update: answers version, name and size of the latest package</li>
 * <li>/cloud/package: the package's bytes</li>
 * </ul>
 * Every answer but the package is an XML document with the element response. Usage:
 * CloudStandIn port folder latestVersion [packageFile]
 */
public class CloudStandIn {
	public static final String ACCOUNTS_FILE = "accounts.properties";
	public static final String LOG_FILE = "cloud.log";

	private final HttpServer server;
	private final File folder;
	private final String latestVersion;
	private final File packageFile;
	private final Properties accounts = new Properties();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public CloudStandIn(int port, File folder, String latestVersion, File packageFile) throws IOException {
		this.folder = folder;
		this.latestVersion = latestVersion;
		this.packageFile = packageFile;
		folder.mkdirs();
		File f = new File(folder, ACCOUNTS_FILE);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				accounts.load(in);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cloud/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: CloudStandIn port folder latestVersion [packageFile]");
			System.exit(2);
		}
		CloudStandIn cloud = new CloudStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args.length > 3 ? new File(args[3]) : null);
		cloud.start();
		System.out.println("cloud stand-in at http://127.0.0.1:" + cloud.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			if (path.equals("/cloud/package")) {
				if (packageFile == null || !packageFile.isFile()) {
					send(ex, 404, "text/plain", "no package".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", Files.readAllBytes(packageFile.toPath()));
				}
				return;
			}
			String xml;
			switch (path) {
			case "/cloud/code": xml = code(p.get("email")); break;
			case "/cloud/account": xml = account(p); break;
			case "/cloud/auth": xml = auth(p); break;
			case "/cloud/device": xml = failure("No more device licenses available."); break;
			case "/cloud/update": xml = update(); break;
			default:
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/xml; charset=UTF-8", failure(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String code(String email) {
		email = norm(email);
		if (email.isEmpty() || !email.contains("@")) return failure("e-mail required");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(email, code);
		log("code for " + email + ": " + code);
		return "<response><status>success</status><code>" + code + "</code></response>";
	}

	private synchronized String account(Map<String, String> p) throws Exception {
		String userId = norm(p.get("userid"));
		String password = p.get("password");
		if (userId.isEmpty() || password == null || password.isEmpty()) return failure("user id and password required");
		if (!codes.containsKey(userId)) return failure("e-mail not verified");
		if (accounts.containsKey(userId + ".ACCOUNTID")) return failure("account exists");
		long id = Long.parseLong(accounts.getProperty("next.ACCOUNTID", "1001"));
		accounts.setProperty("next.ACCOUNTID", Long.toString(id + 1));
		String salt = Long.toHexString(random.nextLong());
		accounts.setProperty(userId + ".ACCOUNTID", Long.toString(id));
		accounts.setProperty(userId + ".SALT", salt);
		accounts.setProperty(userId + ".PASSWORD", hash(salt, password));
		for (String k : new String[] { "fname", "lname", "company", "installtype", "clienttype", "product" }) {
			accounts.setProperty(userId + "." + k.toUpperCase(), p.getOrDefault(k, ""));
		}
		try (OutputStream out = new FileOutputStream(new File(folder, ACCOUNTS_FILE))) {
			accounts.store(out, "cloud stand-in accounts");
		}
		codes.remove(userId);
		log("account " + id + " for " + userId);
		return "<response><status>success</status><ACCOUNTID>" + id + "</ACCOUNTID></response>";
	}

	private synchronized String auth(Map<String, String> p) throws Exception {
		String userId = norm(p.get("userid"));
		String salt = accounts.getProperty(userId + ".SALT");
		if (salt == null || p.get("password") == null || !hash(salt, p.get("password")).equals(accounts.getProperty(userId + ".PASSWORD"))) {
			return "<response><status>failure</status><details>invalid user id or password</details><licenses/></response>";
		}
		return "<response><status>success</status><details/><ACCOUNTID>" + accounts.getProperty(userId + ".ACCOUNTID")
				+ "</ACCOUNTID><licenses/></response>";
	}

	private String update() {
		if (packageFile == null || !packageFile.isFile()) return failure("no package");
		return "<response><status>success</status><version>" + esc(latestVersion) + "</version><name>" + esc(packageFile.getName())
				+ "</name><size>" + packageFile.length() + "</size></response>";
	}

	private static String failure(String details) {
		return "<response><status>failure</status><details>" + esc(details) + "</details></response>";
	}

	private synchronized void log(String line) {
		System.out.println(line);
		try (PrintStream out = new PrintStream(new FileOutputStream(new File(folder, LOG_FILE), true), true, "UTF-8")) {
			out.println(line);
		} catch (IOException e) {
			System.err.println("cannot write log: " + e);
		}
	}

	private static String norm(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}

	private static String hash(String salt, String password) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), m);
		try (InputStream in = ex.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), m);
		}
		return m;
	}

	private static void parse(String s, Map<String, String> m) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) continue;
			m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
