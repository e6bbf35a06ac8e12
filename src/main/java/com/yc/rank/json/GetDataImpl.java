/*
 * Singleton client that sends ranking, redeem-code, user-update and score-update requests to one
 * server endpoint. Each public method writes its req_type and related fields into the shared
 * mRequestProperties, builds the JSON and passes it to doRequest. doRequest runs the body through
 * Kode.encode, POSTs it with up to two attempts, and runs the reply through Kode.decode. Fields
 * set by earlier calls stay on the shared object and go into later requests. Each call blocks on
 * network I/O.
 */
package com.yc.rank.json;

import android.content.Context;

import com.yc.rank.NetworkImpl;
import com.yc.rank.util.Kode;
import com.yc.rank.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class GetDataImpl {
	private JsonEntity.RequestProperties mRequestProperties;
	private Context mContext;
	private static GetDataImpl mInstance;
	/**
	 * Public and mutable, and no method in this class reads it.
	 */
	public static int TESTID = -1;
	public static final int ID_REQ_CP_AD = 0;
	public static final int ID_STATUS_FEEDBACK = ID_REQ_CP_AD + 1;

	public final static String QUERY_SCORE = "query_score"; // 排行榜
	public final static String UPDATE_SCORE = "update_score";
	public final static String UPDATE_USER = "update_user";
	public final static String QUERY_CODE = "exchange_code";

	public final static String SERVER_URL = "http://gamesrv.example/rankgame/game/gameScore!executeGameScore.action";

	private GetDataImpl(Context c) {
		mContext = c;
		mRequestProperties = new JsonEntity.RequestProperties(c);
		Log.debug("req msg ->" + mRequestProperties.toString());
	}

	/**
	 * Stores the application context, so the singleton does not keep an Activity alive; the
	 * context given on the first call is the one used from then on.
	 */
	public static GetDataImpl getInstance(Context c) {
		if (mInstance == null)
			mInstance = new GetDataImpl(c.getApplicationContext());
		return mInstance;
	}

	/*** 排行榜 */
	public JsonEntity.RankBody getQueryScore(int type) {
		// With a null map, getUrl returns SERVER_URL unchanged.
		String url = getUrl(null);
		mRequestProperties.req_type = QUERY_SCORE;
		mRequestProperties.type = type;
		String json = doRequest(url, mRequestProperties.buildJson().toString());
		JsonEntity.RankBody bodys;
		if (null != json) {
			bodys = (JsonEntity.RankBody) JsonUtil.parseJSonObject(JsonEntity.RankBody.class, json);
		} else {
			bodys = null;
		}

		return bodys;
	}

	/*** 兑换码 */
	public int getQueryCode(String code) {
		String url = getUrl(null);
		mRequestProperties.req_type = QUERY_CODE;
		mRequestProperties.code_number = code;
		String json = doRequest(url, mRequestProperties.buildJson().toString());
		// Stays 0 when no reply comes back.
		int value = 0;
		if (null != json) {
			JsonEntity.RankBody bodys = (JsonEntity.RankBody) JsonUtil.parseJSonObject(JsonEntity.RankBody.class, json);
			value = bodys.value;
		}
		return value;
	}

	/*** 更新个人信息 */
	public Boolean getUpdateUser(String user_name, String phone_number) {
		// The result is false only for a null reply or an exception; any reply text at all counts
		// as success.
		Boolean flag = true;
		HashMap<String, String> params = new HashMap<String, String>();
		// getUrl turns this map into the query string "?requestId=1" after SERVER_URL.
		params.put("requestId", "1");
		String url = getUrl(params);
		mRequestProperties.req_type = UPDATE_USER;
		mRequestProperties.user_name = user_name; // 昵称
		mRequestProperties.phone_number = phone_number;
		Log.debug("user_name -->" + user_name);

		Log.debug("feedback rp --> " + mRequestProperties.buildJson().toString());
		try {
			String json = doRequest(url, mRequestProperties.buildJson()
					.toString());
			if (null == json) {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/*** 更新积分 */
	public JsonEntity.RankBody getUpdateScore(int type, Long score, String info) {
		// Returns null when no reply comes back; otherwise returns whatever JsonUtil parses from
		// the reply.
		String url = getUrl(null);
		mRequestProperties.req_type = UPDATE_SCORE;
		mRequestProperties.score = score; // 分数
		mRequestProperties.info = info;
		mRequestProperties.type = type;
		String json = doRequest(url, mRequestProperties.buildJson().toString());
		Log.debug("doRequest json -->" + json);
		JsonEntity.RankBody bodys;
		if (json == null) {
			bodys = null;
		} else {
			Log.debug("cp ad json -->" + json);
			bodys = (JsonEntity.RankBody) JsonUtil.parseJSonObject(JsonEntity.RankBody.class, json);

			if (null == bodys) {
				bodys = null;
			}
		}
		return bodys;
	}

	/**
	 * Returns the decoded reply text, or null when reqMsg is null, no HttpClient is available, or
	 * both attempts fail.
	 */
	private String doRequest(String url, String reqMsg) {
		String result = null;
		if (reqMsg == null) {
			return result;
		}

		HttpClient httpClient = NetworkImpl.getHttpClient(mContext);
		if (httpClient == null) {
			return result;
		}
		reqMsg = Kode.encode(reqMsg);
		// getBytes() with no argument uses the platform's default charset.
		byte[] contentBytes = reqMsg.getBytes();
		HttpPost httpPost = new HttpPost(url);

		if (contentBytes != null) {
			HttpEntity entity = new ByteArrayEntity(contentBytes);
			httpPost.setEntity(entity);
		}

		int reqCount = 0;
		int statueCode = 0;
		HttpResponse httpResponse;

		// at most two attempts
		while (reqCount < 2) {
			try {
				Log.debug("url --- " + url);
				httpResponse = httpClient.execute(httpPost);
				statueCode = httpResponse.getStatusLine().getStatusCode();
				String statueString = String.valueOf(statueCode);
				// Comparing the first digit of the status text accepts every code from 200 to 299,
				// e.g. 204 gives "204".
				if (statueString.startsWith("2")) {
					InputStream entContent = httpResponse.getEntity()
							.getContent();
					result = readJsonData(entContent);
					httpClient.getConnectionManager().shutdown();
					return result;
				}
			} catch (OutOfMemoryError e) {
				statueCode = -1;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				statueCode = -1;
				e.printStackTrace();
			}
			reqCount++;
		}
		// Reached only after both attempts fail; result is still null here.
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Joins the lines without their line breaks before decoding, so "{\n}" becomes "{}". It
	 * returns null for a null stream or on any exception.
	 */
	private String readJsonData(InputStream in) {
		String result = null;
		if (in != null) {
			// Read json to buffer
			StringBuilder sb = new StringBuilder();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(in));
				String tmp;
				while ((tmp = br.readLine()) != null) {
					sb.append(tmp);
				}
				// Read json over
				result = Kode.decode(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The reader and the raw stream are closed on their own, and a failure in one
				// close does not stop the other.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Builds "?k=v" for the first pair and "&k=v" for each later one; values are not URL-encoded,
	 * and HashMap iteration order decides the order of the pairs.
	 */
	private String getUrl(HashMap<String, String> map) {
		String url = SERVER_URL;
		if (map == null) {
			return url;
		}
		StringBuffer sb = null;
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = map.get(key);
			if (sb == null) {
				sb = new StringBuffer();
				sb.append("?");
			} else {
				sb.append("&");
			}
			sb.append(key);
			sb.append("=");
			sb.append(value);
		}
		url += sb.toString();

		return url;
	}
}
