// Stand-in for the app's web service (service.example), the geocoder (maps.googleapis.com) and the
// three news feeds (news1..3.example), which the real app reaches over the internet. One HTTP
// server on 127.0.0.1:80 (src/test/resources/hosts points those names here) answers them all from
// the plain files in stubs/service/data, read on every request. Uses org.json, so start it inside
// a Robolectric test (android-all carries org.json).
package stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInService {

	/** JVM-wide mark (system properties are shared by Robolectric's sandbox class loaders). */
	private static final String STARTED = "stubs.service.started";
	private static final String BROKEN = "stubs.service.broken";
	private static final File DATA = new File("stubs/service/data");
	private static final String JSON = "application/json; charset=utf-8";

	private StandInService() {
	}

	/** Starts the server once per JVM; later calls find it running and return. */
	public static void start() throws IOException {
		synchronized (System.class) {
			if (System.getProperty(STARTED) != null)
				return;
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
			server.createContext("/", StandInService::handle);
			server.start();
			System.setProperty(STARTED, "true");
		}
	}

	/** Test switch: while on, every request is answered 200 with a body that is not JSON. */
	public static void answerBroken(boolean broken) {
		System.setProperty(BROKEN, String.valueOf(broken));
	}

	/** A request the service cannot answer, with its HTTP status. */
	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = JSON;
		String body;
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
		String path = exchange.getRequestURI().getPath();
		try {
			if (host.equals("service.example"))
				body = service(exchange, path);
			else if (host.equals("maps.googleapis.com"))
				body = geocode(exchange, path);
			else {
				body = feed(exchange, host, path);
				type = "application/rss+xml; charset=utf-8";
			}
		} catch (Failure e) {
			status = e.status;
			type = "text/plain; charset=utf-8";
			body = e.getMessage();
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			body = e.toString();
		}
		if (Boolean.getBoolean(BROKEN)) {
			status = 200;
			body = "broken";
		}
		System.out.println("StandInService: " + exchange.getRequestMethod() + " " + host + path + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String service(HttpExchange exchange, String path) throws Exception {
		switch (path) {
			case "/Service1.svc/getwebitems":
				expect(exchange, "POST");
				return webItems(requestJson(exchange)).toString();
			case "/Service1.svc/getprescriptioninfo":
				expect(exchange, "POST");
				return prescriptionInfo(requestJson(exchange)).toString();
			case "/api/v1/documents.svc/drugs":
				expect(exchange, "GET");
				return array("drugs.json").toString();
			case "/api/v1/mtf.svc/facilities":
				expect(exchange, "GET");
				return array("facilities.json").toString();
			case "/api/v1/mtf.svc/specialties":
				expect(exchange, "GET");
				return array("specialties.json").toString();
			case "/api/v1/mtf.svc/places":
				expect(exchange, "GET");
				return array("places.json").toString();
			default:
				throw new Failure(404, "No such service path: " + path);
		}
	}

	/**
	 * Every guid as Exist, the items changed after the request's date as Modified, and the time
	 * of the answer as Date, in the request's format.
	 */
	private static JSONObject webItems(JSONObject request) throws Exception {
		Date since;
		try {
			since = dateFormat().parse(request.getString("date"));
		} catch (JSONException | ParseException e) {
			throw new Failure(400, "Expected {\"date\": \"M/d/yyyy h:mm:ss AM\"}: " + e.getMessage());
		}
		JSONObject result = new JSONObject();
		result.put("Conditions", changes(array("conditions.json"), since));
		result.put("MedicalAnimations", changes(array("animations.json"), since));
		result.put("Date", dateFormat().format(new Date()));
		return new JSONObject().put("GetWebItemsSinceResult", result);
	}

	private static JSONObject changes(JSONArray items, Date since) throws Exception {
		JSONArray exist = new JSONArray();
		JSONArray modified = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			exist.put(item.getString("Guid"));
			if (dateFormat().parse(item.getString("DocumentModifiedWhen")).after(since))
				modified.put(item);
		}
		return new JSONObject().put("Exist", exist).put("Modified", modified);
	}

	/** The products of one drug name and the documents of those products' applications. */
	private static JSONObject prescriptionInfo(JSONObject request) throws Exception {
		String guid = request.optString("productNameGuid", "");
		if (guid.isEmpty())
			throw new Failure(400, "Expected {\"productNameGuid\": guid}");
		JSONArray products = new JSONArray();
		Set<String> applications = new HashSet<>();
		JSONArray allProducts = array("products.json");
		for (int i = 0; i < allProducts.length(); i++) {
			JSONObject product = allProducts.getJSONObject(i);
			if (guid.equals(product.getString("ProductNameGuid"))) {
				products.put(product);
				applications.add(product.getString("ApplNo"));
			}
		}
		JSONArray documents = new JSONArray();
		JSONArray allDocuments = array("documents.json");
		for (int i = 0; i < allDocuments.length(); i++) {
			JSONObject document = allDocuments.getJSONObject(i);
			if (applications.contains(document.getString("ApplNo")))
				documents.put(document);
		}
		JSONObject result = new JSONObject().put("Products", products).put("Documents", documents);
		return new JSONObject().put("GetPrescriptionInfoResult", result);
	}

	/** components=postal_code:ZIP|country:USA, looked up in zipcodes.json. */
	private static String geocode(HttpExchange exchange, String path) throws Exception {
		if (!path.equals("/maps/api/geocode/json"))
			throw new Failure(404, "No such geocoder path: " + path);
		expect(exchange, "GET");
		String zip = null;
		String query = exchange.getRequestURI().getQuery();
		// Only the postal_code component is read, and country, any address and any API key are
		// ignored, whereas the Google Geocoding API also resolves addresses and other components
		// and answers REQUEST_DENIED without a valid key.
		for (String parameter : (query == null ? "" : query).split("&"))
			if (parameter.startsWith("components="))
				for (String component : parameter.substring("components=".length()).split("\\|"))
					if (component.startsWith("postal_code:"))
						zip = component.substring("postal_code:".length());
		// A missing postal code gets HTTP 400 here, whereas the Google Geocoding API answers HTTP
		// 200 with status INVALID_REQUEST in the JSON body.
		if (zip == null || zip.isEmpty())
			throw new Failure(400, "Expected components=postal_code:ZIP");
		JSONObject location = new JSONObject(read("zipcodes.json")).optJSONObject(zip);
		// Each result holds only geometry.location; the Google Geocoding API also returns
		// address_components, formatted_address, place_id and types for each result.
		JSONArray results = new JSONArray();
		if (location != null)
			results.put(new JSONObject().put("geometry", new JSONObject().put("location", location)));
		return new JSONObject().put("status", location != null ? "OK" : "ZERO_RESULTS").put("results", results).toString();
	}

	/** data/news/HOST/PATH, e.g. news1.example/rss.xml. */
	private static String feed(HttpExchange exchange, String host, String path) throws Exception {
		File file = new File(DATA, "news/" + host + path);
		if (host.isEmpty() || host.contains("/") || (host + path).contains("..") || !file.isFile())
			throw new Failure(404, "No feed at " + host + path);
		expect(exchange, "GET");
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void expect(HttpExchange exchange, String method) throws Failure {
		if (!exchange.getRequestMethod().equals(method))
			throw new Failure(405, "Use " + method);
	}

	private static JSONObject requestJson(HttpExchange exchange) throws IOException, Failure {
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new Failure(400, "Body is not a JSON object: " + e.getMessage());
		}
	}

	private static JSONArray array(String name) throws IOException, JSONException {
		return new JSONArray(read(name));
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	/** The app's date format, e.g. "1/01/2000 00:00:00 AM" (its first sync) or "3/12/2014 9:15:00 AM". */
	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
