/*
 * Serves the data client's calls over HTTP from an in-memory map of objects keyed by id. handle
 * sends each POST either to barcode, which encodes the request's seed as a 200×200 QR code in a
 * Base64 PNG, or to data, which picks the operation from the rest of the path after DATA_PATH. Any
 * answer that is an Integer goes out as a bare status code with no body, any other answer as JSON
 * with status 200, and a thrown exception gives 500. data is synchronized, so the map changes one
 * request at a time. Saves, updates and deletes stamp lastUpdate, and getObjectsToSync returns
 * every object, deleted or live, changed after the client's lastSync.
 */
package com.drake.stubs;

import com.drake.mnr.model.data.BarcodeRequest;
import com.drake.mnr.model.data.BarcodeResponse;
import com.drake.mnr.model.data.MinervaObject;
import com.drake.mnr.model.data.MinervaQuery;
import com.drake.mnr.model.data.MinervaSyncObject;
import com.drake.mnr.model.data.MinervaSyncRequest;
import com.drake.mnr.model.data.MinervaSyncResponse;
import com.drake.mnr.model.data.ObjectRequest;
import com.drake.mnr.model.data.PasswordRecoveryRequest;
import com.drake.mnr.model.data.QueryRequest;
import com.drake.mnr.model.data.ServiceObjectResult;
import com.drake.mnr.model.system.ResultCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bson.types.ObjectId;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * STAND-IN for the data server that the app and the client library talk to (the real one can't
 * be had here): a small HTTP server on 127.0.0.1 answering POST with JSON on the paths the
 * client's properties name, with the objects kept in memory. It starts from a sample data file
 * (a JSON list of MinervaObjects, sample-data.json in stubs/data). Deleted objects keep status 0
 * so that sync can report them. No mail is ever sent.
 *
 * Run alone: DataServer PORT [DATA_FILE]
 */
public class DataServer {

	public static final String DATA_PATH = "/MinervaWebServices/service/data/dataManagerService/";
	public static final String BARCODE_PATH = "/MinervaWebServices/service/codec/barcodeService/generateBarcode";

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, MinervaObject> objects = new LinkedHashMap<String, MinervaObject>();
	private final HttpServer server;

	public DataServer(int port, InputStream data) throws Exception {
		// requests carry their requestKey too, which no setter takes
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		if (data != null) {
			List<MinervaObject> list = mapper.readValue(data,
					mapper.getTypeFactory().constructCollectionType(List.class, MinervaObject.class));
			for (MinervaObject object : list) {
				objects.put(object.getId(), object);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange));
	}

	/** The sample data that ships with the stand-in. */
	public static InputStream sampleData() {
		return DataServer.class.getResourceAsStream("/sample-data.json");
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

	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			Object answer;
			if (!"POST".equals(exchange.getRequestMethod())) {
				answer = 405;
			} else if (BARCODE_PATH.equals(path)) {
				answer = barcode(mapper.readValue(body, BarcodeRequest.class));
			} else if (path.startsWith(DATA_PATH)) {
				answer = data(path.substring(DATA_PATH.length()), body);
			} else {
				answer = 404;
			}
			if (answer instanceof Integer) {
				exchange.sendResponseHeaders((Integer) answer, -1);
			} else {
				byte[] json = mapper.writeValueAsBytes(answer);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, json.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized Object data(String operation, byte[] body) throws Exception {
		switch (operation) {
		case "getObjects":
			return find(mapper.readValue(body, QueryRequest.class).getMinervaQuery());
		case "getObject":
			List<MinervaObject> found = find(mapper.readValue(body, QueryRequest.class).getMinervaQuery());
			return found.isEmpty() ? (Object) 404 : result(found.get(0));
		case "saveObject":
		case "saveUserObject":
			MinervaObject saved = mapper.readValue(body, ObjectRequest.class).getMinervaObject();
			if (saved.getId() == null || saved.getId().trim().isEmpty()) {
				saved.setId(new ObjectId().toHexString());
			}
			saved.setStatus(1);
			saved.setLastUpdate(System.currentTimeMillis());
			objects.put(saved.getId(), saved);
			return result(saved);
		case "updateObject":
			MinervaObject updated = mapper.readValue(body, ObjectRequest.class).getMinervaObject();
			MinervaObject stored = objects.get(updated.getId());
			if (stored == null) {
				return 404;
			}
			updated.setReview(Math.max(stored.getReview(), updated.getReview()) + 1);
			updated.setLastUpdate(System.currentTimeMillis());
			objects.put(updated.getId(), updated);
			return result(updated);
		case "deleteObjects":
			for (MinervaObject object : find(mapper.readValue(body, QueryRequest.class).getMinervaQuery())) {
				object.setStatus(0);
				object.setLastUpdate(System.currentTimeMillis());
			}
			return 204;
		case "getObjectsToSync":
			long lastSync = mapper.readValue(body, MinervaSyncRequest.class).getLastSync();
			List<MinervaSyncObject> changed = new ArrayList<MinervaSyncObject>();
			for (MinervaObject object : objects.values()) {
				if (object.getLastUpdate() > lastSync) {
					MinervaSyncObject sync = new MinervaSyncObject();
					sync.setIdObject(object.getId());
					sync.setClassId(object.getClassId());
					sync.setStatus(object.getStatus());
					changed.add(sync);
				}
			}
			MinervaSyncResponse response = new MinervaSyncResponse();
			response.setReturnCode(ResultCode.SUCCESS.getCode());
			response.setSyncObjects(changed);
			return response;
		case "passwordRecovery":
			MinervaQuery users = new MinervaQuery("minerva_user");
			users.putFilter("mail", mapper.readValue(body, PasswordRecoveryRequest.class).getMail());
			return find(users).isEmpty() ? 404 : 204;
		default:
			return 404;
		}
	}

	/**
	 * The live objects of the query's class whose data holds every filter entry; "_id" is the
	 * object's id.
	 */
	private List<MinervaObject> find(MinervaQuery query) {
		List<MinervaObject> result = new ArrayList<MinervaObject>();
		for (MinervaObject object : objects.values()) {
			if (object.getStatus() == 0 || !query.getClassId().equals(object.getClassId())) {
				continue;
			}
			boolean matches = true;
			if (query.getFilterData() != null) {
				for (Map.Entry<String, Object> filter : query.getFilterData().entrySet()) {
					Object value = "_id".equals(filter.getKey()) ? object.getId() : object.get(filter.getKey());
					matches &= filter.getValue() != null && filter.getValue().equals(value);
				}
			}
			if (matches) {
				result.add(object);
			}
		}
		return result;
	}

	private ServiceObjectResult result(MinervaObject object) {
		ServiceObjectResult result = new ServiceObjectResult();
		result.setReturnCode(ResultCode.SUCCESS.getCode());
		result.setReturnMessage(ResultCode.SUCCESS.getDescription());
		result.setObject(object);
		return result;
	}

	private BarcodeResponse barcode(BarcodeRequest request) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(request.getStringSeed(), BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		BarcodeResponse response = new BarcodeResponse();
		response.setReturnCode(ResultCode.SUCCESS.getCode());
		response.setBase64StringImage(Base64.getEncoder().encodeToString(png.toByteArray()));
		return response;
	}

	public static void main(String[] args) throws Exception {
		InputStream data = args.length > 1 ? new java.io.FileInputStream(args[1]) : sampleData();
		DataServer server = new DataServer(Integer.parseInt(args[0]), data);
		server.start();
		System.out.println("Data server stand-in on " + server.getAddress() + DATA_PATH
				+ " with " + server.objects.size() + " objects");
	}
}
