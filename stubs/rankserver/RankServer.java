package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the ranking game server, on 127.0.0.1. It speaks the client's protocol (Base64 of
 * UTF-8 JSON both ways) on any path, keeps each player's name, phone and best score of each type,
 * and computes every answer from what it was sent.
 */
public class RankServer implements HttpHandler {

	/** 1 once the event has ended */
	public int isEnd;
	public String titleName = "排行榜";
	public String titleGameName = "积分大赛";
	public String titleGift = "前十名送礼包";
	/** exchange codes and their values */
	public final Map<String, Integer> codes = new HashMap<String, Integer>();
	/** every request received, in order (the inner object of {"a":{...}}) */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, String> carriedNames = new HashMap<String, String>();
	private final Map<String, String> phones = new HashMap<String, String>();
	// type -> imei -> best score
	private final List<Map<String, Long>> scores = new ArrayList<Map<String, Long>>();
	private final HttpServer server;

	public RankServer(int port) throws IOException {
		for (int i = 0; i < 3; i++) {
			scores.add(new HashMap<String, Long>());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.US_ASCII).trim();
		JSONObject answer;
		try {
			JSONObject req = new JSONObject(new String(Base64.getDecoder()
					.decode(body), StandardCharsets.UTF_8)).getJSONObject("a");
			answer = answer(req);
			received.add(req);
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] out = Base64.getEncoder().encode(
				answer.toString().getBytes(StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized JSONObject answer(JSONObject req) throws Exception {
		String imei = req.optString("imei", "");
		if (req.has("user_name")) {
			carriedNames.put(imei, req.getString("user_name"));
		}
		JSONObject answer = new JSONObject();
		answer.put("result", 0);
		String reqType = req.getString("req_type");
		if ("update_score".equals(reqType)) {
			int type = req.getInt("type");
			long score = req.getLong("score");
			Long best = scores.get(type).get(imei);
			if (best == null || score > best) {
				scores.get(type).put(imei, score);
			}
			int rank = rankOf(type, imei);
			answer.put("score", score);
			answer.put("user_rank", rank);
			answer.put("is_ranking", rank <= 10 ? 1 : 0);
		} else if ("query_score".equals(reqType)) {
			Long best = scores.get(0).get(imei);
			answer.put("is_end", isEnd);
			answer.put("user_name", names.containsKey(imei) ? names.get(imei) : "");
			answer.put("phone_number", phones.containsKey(imei) ? phones.get(imei) : "");
			answer.put("score", best == null ? 0 : best);
			answer.put("user_rank", best == null ? 0 : rankOf(0, imei));
			answer.put("score_ranking", list(0));
			answer.put("wealth_ranking", list(1));
			answer.put("time_ranking", list(2));
			answer.put("title_name", titleName);
			answer.put("title_game_name", titleGameName);
			answer.put("title_gift", titleGift);
		} else if ("update_user".equals(reqType)) {
			names.put(imei, req.getString("user_name"));
			phones.put(imei, req.getString("phone_number"));
		} else if ("exchange_code".equals(reqType)) {
			Integer value = codes.get(req.optString("code_number"));
			answer.put("value", value == null ? 0 : value);
		}
		return answer;
	}

	// players of a type, best first
	private List<String> sorted(final int type) {
		List<String> players = new ArrayList<String>(scores.get(type).keySet());
		players.sort((a, b) -> Long.compare(scores.get(type).get(b), scores.get(type).get(a)));
		return players;
	}

	private int rankOf(int type, String imei) {
		return sorted(type).indexOf(imei) + 1;
	}

	// "name,score" entries joined by "|", top 10
	private String list(int type) {
		StringBuilder sb = new StringBuilder();
		List<String> players = sorted(type);
		for (int i = 0; i < players.size() && i < 10; i++) {
			String imei = players.get(i);
			String name = names.containsKey(imei) ? names.get(imei) : carriedNames.get(imei);
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(name).append(",").append(scores.get(type).get(imei));
		}
		return sb.toString();
	}
}
