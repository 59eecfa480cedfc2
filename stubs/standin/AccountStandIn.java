/*
 * Stand-in for the account service that RegisterActivity signs up with (a sign-in service these
 * machines lack). It answers WebService.BASEPATH + WebService.register, a form POST, in memory:
 *   {"status":"1","response":"...","user_id":"N"} for an e-mail not yet signed up;
 *   {"status":"0","response":"..."} for an e-mail already signed up or a wrong auth_key.
 * Its port comes from the setting account.url. Alone: java -cp target/classes standin.AccountStandIn
 */
package standin;

import com.Branomex.JACMotors.service.WebService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AccountStandIn {
	public final Map<String, String> users = new HashMap<String, String>();
	private final HttpServer http;

	public AccountStandIn(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 8);
		http.createContext("/" + WebService.register, this::register);
		http.start();
	}

	public static AccountStandIn fromSettings() throws IOException {
		return new AccountStandIn(URI.create(System.getProperty("account.url", "http://127.0.0.1:18255/")).getPort());
	}

	public static void main(String[] args) throws Exception {
		fromSettings();
		System.out.println("account stand-in up");
		Thread.currentThread().join();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String email = form.get("email");
		String json;
		if (!WebService.auth_token.equals(form.get(WebService.auth_key))) {
			json = "{\"status\":\"0\",\"response\":\"Invalid auth key\"}";
		} else if (email == null || users.containsKey(email)) {
			json = "{\"status\":\"0\",\"response\":\"E-mail already signed up\"}";
		} else {
			String id = String.valueOf(users.size() + 1);
			users.put(email, id);
			json = "{\"status\":\"1\",\"response\":\"Signed up\",\"user_id\":\"" + id + "\"}";
		}
		byte[] bytes = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
