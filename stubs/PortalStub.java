/*
 * Stand-in for the school's teacher-log portal (not the real server): login.aspx, the index of
 * pending logs (DataList1) and each log's page, as Test, TestV2, SaveTeacherLog and SaveTeacherLog2 read them.
 * Start: java stubs/PortalStub.java t001:111:3 t002:222:2   (account:password:pending logs; 127.0.0.1 port 80)
 * The jobs reach it with -Djdk.net.hosts.file=stubs/hosts. ASCII only: the source launcher reads this file
 * in the machine's default charset, so the Chinese title stands in escapes.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class PortalStub {
	// the login page's title, which the jobs take for a failed login: "jiao shi ri zhi V20150623"
	static final String LOGIN_TITLE = "\u6559\u5e08\u65e5\u5fd7V20150623";

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<Integer>> pending = new HashMap<>();	// account -> its unfilled logs
	private final Map<String, String> sessions = new HashMap<>();	// session cookie -> account
	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args);
		System.out.println("portal stand-in on 127.0.0.1:80");
	}

	public static PortalStub start(String... accounts) throws IOException {
		return new PortalStub(accounts);
	}

	private PortalStub(String[] accounts) throws IOException {
		for (String account : accounts) {
			String[] parts = account.split(":");
			passwords.put(parts[0], parts[1]);
			List<Integer> logs = new ArrayList<>();
			for (int i = 1; i <= Integer.parseInt(parts[2]); i++) {
				logs.add(i);
			}
			pending.put(parts[0], logs);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/teacherlog/TeaLog/", this::handle);
		server.start();
	}

	public synchronized int left(String account) {
		return pending.get(account).size();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> form = parse(post ? new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()
				: exchange.getRequestURI().getRawQuery());
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String account = cookie == null ? null : sessions.get(cookie.replaceAll(".*session=([^;]*).*", "$1"));
		String user = form.get("Username");
		String page;
		if (exchange.getRequestURI().getPath().endsWith("/log.aspx") && account != null) {
			Integer log = Integer.valueOf(form.get("id"));
			if (!post) {
				page = page("log " + log, "<form method=\"post\" action=\"log.aspx\"><input type=\"hidden\" name=\"id\" value=\""
						+ log + "\"><p>log " + log + "</p><input type=\"submit\" value=\"save\"></form>");
			} else {
				if (pending.get(account).remove(log)) {
					System.out.println(account + " filled log " + log + ", " + left(account) + " left");
				}
				page = index(account);
			}
		} else if (post && form.get("password") != null && form.get("password").equals(passwords.get(user))) {
			String session = UUID.randomUUID().toString();
			sessions.put(session, user);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
			page = index(user);
		} else {
			page = page(LOGIN_TITLE, "<form method=\"post\" action=\"login.aspx\"><input type=\"text\" id=\"Username\" name=\"Username\">"
					+ "<input type=\"password\" id=\"password\" name=\"password\"><input type=\"submit\" id=\"Imgbtn_log\" value=\"login\"></form>");
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// two header rows, then two rows a pending log: 12 cells with the button that opens it, then its text
	private String index(String account) {
		StringBuilder rows = new StringBuilder("<tr><th colspan=\"12\">" + account + "</th></tr><tr><th colspan=\"12\">pending logs</th></tr>");
		for (Integer log : pending.get(account)) {
			rows.append("<tr><td>").append(log).append("</td>");
			for (int i = 1; i < 11; i++) {
				rows.append("<td></td>");
			}
			rows.append("<td><input type=\"submit\" name=\"id\" value=\"").append(log).append("\"></td></tr><tr><td colspan=\"12\">log ")
					.append(log).append("</td></tr>");
		}
		return page("index", "<form method=\"get\" action=\"log.aspx\"><div id=\"DataList1\"><table>" + rows + "</table></div></form>");
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}
}
