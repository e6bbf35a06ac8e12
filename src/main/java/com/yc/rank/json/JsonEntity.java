/*
 * Converts leaderboard request and response data to and from org.json objects. Each nested type
 * implements JsonInterface: buildJson writes the public fields under fixed keys, parseJson reads
 * the same keys back and fills in defaults for missing or null values, and getShortName returns a
 * key name. RequestProperties fills device and user identity from Utils in its constructor and
 * wraps its fields under its short name. Result uses the one-letter keys "a" and "b". RankBody can
 * also encode itself as a "|#*"-delimited string and decode that string back. The build and parse
 * methods catch and print their own exceptions instead of throwing.
 */
package com.yc.rank.json;

import android.content.Context;
import android.text.TextUtils;

import com.yc.rank.util.Utils;

import org.json.JSONObject;

public class JsonEntity {

	/**
	 * Contract shared by the three nested types. Only RequestProperties.buildJson uses
	 * getShortName itself; the other two build and parse flat objects with no wrapper key.
	 */
	interface JsonInterface {
		JSONObject buildJson();

		void parseJson(JSONObject json);

		String getShortName();
	}

	/**
	 * 服务器请求参数
	 * 
	 * @category 请求服务器的参数
	 * 
	 */
	static class RequestProperties implements JsonInterface {
		private static final long serialVersionUID = 1L;

		public String req_type;
		public String imsi;
		public String imei;
		public String user_name;
		public String phone_number;
		public Long score;
		public String info;
		public String game_id;
		public int type;
		public String code_number;

		/**
		 * user_name is the saved name, or "玩家" followed by the IMEI when Utils.getUserName
		 * returns an empty name; req_type, score and the other request fields stay unset until the
		 * caller fills them.
		 */
		public RequestProperties(Context context) {
			super();

			// Identity is read once, at construction, so a later change to the saved name or
			// device values is not seen by an existing instance.
			imsi = Utils.getIMSI(context);
			imei = Utils.getIMEI(context);
			String name = Utils.getUserName(context);
			user_name = name;
			if (TextUtils.isEmpty(name)) {
				user_name = "玩家" + imei;
			}
			game_id = Utils.getGameId(context);
		}

		@Override
		public String toString() {
			return "RequestProperties [req_type=" + req_type + ", imsi="
					+ imsi + ", imei=" + imei + ", user_name=" + user_name
					+ ", phone_number=" + phone_number + ", score=" + score
					+ ", info=" + info + ", game_id=" + game_id + ", type="
					+ type + ", code_number=" + code_number + "]";
		}

		@Override
		public JSONObject buildJson() {
			// json holds the flat fields and jsonChild wraps them, so the result looks like {"a":
			// {...fields...}}. Org.json drops a key whose put value is null, so unset String
			// fields and a null score are left out instead of written as null.
			JSONObject json = new JSONObject();
			JSONObject jsonChild = new JSONObject();
			try {
				json.put("req_type", req_type);
				json.put("imsi", imsi);
				json.put("imei", imei);

				json.put("user_name", user_name);
				json.put("phone_number", phone_number);
				json.put("score", score);

				json.put("info", info);
				json.put("game_id", game_id);
				json.put("type", type);
				json.put("code_number", code_number);

				jsonChild.put(getShortName(), json);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the caller gets null rather than a partly filled object.
				jsonChild = null;
			}
			return jsonChild;
		}

		@Override
		public void parseJson(JSONObject jsonChild) {
			// Expects the inner field object, not the {"a": ...} wrapper that buildJson returns.
			// isNull is true both for an absent key and for JSON null, so either case yields the
			// default.
			if (jsonChild != null) {
				try {
					req_type = jsonChild.isNull("req_type") ? null : jsonChild
							.getString("req_type");
					imsi = jsonChild.isNull("imsi") ? null : jsonChild
							.getString("imsi");
					imei = jsonChild.isNull("imei") ? null : jsonChild
							.getString("imei");

					user_name = jsonChild.isNull("user_name") ? null
							: jsonChild.getString("user_name");
					phone_number = jsonChild.isNull("phone_number") ? null
							: jsonChild.getString("phone_number");
					// A missing score becomes 0L rather than null. A request built with score
					// unset and parsed back therefore comes back with score 0.
					score = jsonChild.isNull("score") ? 0L : jsonChild
							.getLong("score");
					info = jsonChild.isNull("info") ? null : jsonChild
							.getString("info");
					game_id = jsonChild.isNull("game_id") ? null : jsonChild
							.getString("game_id");
					type = jsonChild.isNull("type") ? 0 : jsonChild
							.getInt("type");
					code_number = jsonChild.isNull("code_number") ? null
							: jsonChild.getString("code_number");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public String getShortName() {
			return "a";
		}

	}

	/**
	 * 返回结果 标识
	 */
	static class Result implements JsonInterface {

		/**
		 * 状态码
		 */
		public int resultCode = -1;
		/**
		 * 状态码描述
		 */
		public String description;
		/**
		 * 状态描述
		 */
		public String status;

		@Override
		public String toString() {
			return "Result [resultCode=" + resultCode + ", description="
					+ description + "]";
		}

		@Override
		public void parseJson(JSONObject jsonChild) {
			try {
				// A null argument throws NullPointerException here, which the catch below prints,
				// leaving resultCode and description unchanged. A missing "a" resets resultCode to
				// -1, its initial value.
				resultCode = jsonChild.isNull("a") ? -1 : jsonChild
						.getInt("a");
				description = jsonChild.isNull("b") ? null : jsonChild
						.getString("b");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public JSONObject buildJson() {
			// status is neither written nor read by buildJson and parseJson; only resultCode and
			// description travel, under keys "a" and "b".
			JSONObject jsonChild = null;
			try {
				jsonChild = new JSONObject();
				jsonChild.put("a", resultCode);
				jsonChild.put("b", description);
			} catch (Exception e) {
				e.printStackTrace();
				jsonChild = null;
			}
			return jsonChild;
		}

		@Override
		public String getShortName() {
			return "c";
		}

	}

	public static class RankBody implements JsonInterface {

		private static final long serialVersionUID = 2L;
		
		/**
		 * 返回状态码
		 */
		public int result;
		/**
		 * 是否需要排名
		 */
		public int is_ranking;
		/**
		 * 用户名称
		 */
		public String user_name;
		/** 
		 * 手机号 
		 */
		public String phone_number;
		/** 
		 * 游戏的分数
		 */
		public int score;
		/** 
		 * 积分排名 
		 */
		public String score_ranking;
		/** 
		 * 用户排名 
		 */
		public int user_rank;
		
		/** 
		 * 称谓 
		 */
		public String title_name;
		/** 
		 * 称谓说明 
		 */
		public String title_game_name;
		/** 
		 * 礼包 
		 */
		public String title_gift;
		/** 
		 * 是否结束 
		 */
		public int is_end; 
		/** 
		 * 土豪排名 
		 */
		public String wealth_ranking;
		/** 
		 * 完成时间排名 
		 */
		public String time_ranking;
		/** 
		 * 排行榜的积分值 
		 */
		public int value;
		
		@Override
		public void parseJson(JSONObject jsonChild) {
			if (jsonChild != null) {
				try {
					// Missing int fields default to 0, except result, which defaults to -1.
					result = jsonChild.isNull("result") ? -1 : jsonChild.getInt("result");
					is_ranking = jsonChild.isNull("is_ranking") ? 0 : jsonChild.getInt("is_ranking");
					user_name = jsonChild.isNull("user_name") ? null : jsonChild.getString("user_name");
					phone_number = jsonChild.isNull("phone_number") ? null : jsonChild.getString("phone_number");
					score = jsonChild.isNull("score") ? 0 : jsonChild.getInt("score");
					score_ranking = jsonChild.isNull("score_ranking") ? null : jsonChild.getString("score_ranking");
					user_rank = jsonChild.isNull("user_rank") ? 0 : jsonChild.getInt("user_rank");
					title_name = jsonChild.isNull("title_name") ? null : jsonChild.getString("title_name");
					title_game_name = jsonChild.isNull("title_game_name") ? null : jsonChild.getString("title_game_name");
					title_gift = jsonChild.isNull("title_gift") ? null : jsonChild.getString("title_gift");
					is_end = jsonChild.isNull("is_end") ? 0 : jsonChild.getInt("is_end");
					wealth_ranking = jsonChild.isNull("wealth_ranking") ? null : jsonChild.getString("wealth_ranking");
					time_ranking = jsonChild.isNull("time_ranking") ? null : jsonChild.getString("time_ranking");
					value = jsonChild.isNull("value") ? 0 : jsonChild.getInt("value");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public JSONObject buildJson() {
			JSONObject jsonChild = null;
			try {
				jsonChild = new JSONObject();
				// Unlike RequestProperties, the object is returned flat, not nested under
				// getShortName.
				jsonChild.put("result", result);
				jsonChild.put("is_ranking", is_ranking);
				jsonChild.put("user_name", user_name);
				jsonChild.put("phone_number", phone_number);
				jsonChild.put("score", score);
				jsonChild.put("score_ranking", score_ranking);
				jsonChild.put("user_rank", user_rank);
				jsonChild.put("title_name", title_name);
				jsonChild.put("title_game_name", title_game_name);
				jsonChild.put("title_gift", title_gift);
				jsonChild.put("is_end", is_end);
				jsonChild.put("wealth_ranking", wealth_ranking);
				jsonChild.put("time_ranking", time_ranking);
				jsonChild.put("value", value);
				
			} catch (Exception e) {
				e.printStackTrace();
				jsonChild = null;
			}
			return jsonChild;
		}

		@Override
		public String toString() {
			return "AdBody [result=" + result + ",&￥ is_ranking=" + is_ranking 
					+ ",&￥ user_name=" + user_name + ",&￥ phone_number="
					+ phone_number + ",&￥ score=" + score + ",&￥ score_ranking=" + score_ranking + ",&￥ user_rank="
					+ user_rank + ",&￥ title_name=" + title_name + ",&￥ title_game_name="
					+ title_game_name+ ",&￥ title_gift=" + title_gift + ",&￥ is_end="
					+ is_end + ",&￥ wealth_ranking=" + wealth_ranking + ",&￥ time_ranking=" + time_ranking + ",&￥ value=" + value + "]";
		}

		@Override
		public String getShortName() {
			return "message";
		}
		

		/**
		 * Written after every field, including the last. For example, result 0, is_ranking 1 and
		 * user_name "x" begin the string as "0|#*1|#*x|#*".
		 */
		private static final String SPLIT_STRING = "|#*";

		/**
		 * 将矢量数据转化成可打印的字符串
		 */

		public String getString() {
			// Fields go out in a fixed order that getMessage reads back by index 0 to 13, so the
			// two methods must change together. A null String field is appended as the text "null"
			// and comes back as the string "null", not as null.
			StringBuffer sb = new StringBuffer();
			sb.append(result);
			sb.append(SPLIT_STRING);
			sb.append(is_ranking);
			sb.append(SPLIT_STRING);
			sb.append(user_name);
			sb.append(SPLIT_STRING);
			sb.append(phone_number);
			sb.append(SPLIT_STRING);
			
			sb.append(score);
			sb.append(SPLIT_STRING);
			
			sb.append(score_ranking);
			sb.append(SPLIT_STRING);
			sb.append(user_rank);
			sb.append(SPLIT_STRING);
			sb.append(title_name);
			sb.append(SPLIT_STRING);
			
			sb.append(title_game_name);
			sb.append(SPLIT_STRING);
			sb.append(title_gift);
			sb.append(SPLIT_STRING);
			sb.append(is_end);
			sb.append(SPLIT_STRING);
			
			sb.append(wealth_ranking);
			sb.append(SPLIT_STRING);
			sb.append(time_ranking);
			sb.append(SPLIT_STRING);
			sb.append(value);
			sb.append(SPLIT_STRING);
			
			return sb.toString();
		}

		/**
		 * 解析可打印的字符串转换成矢量数据
		 */

		public boolean getMessage(String str) {
			boolean resultTp = false;
			// The string is split on "|#*". A null result fails the parse at once.
			String[] strings = Utils.split(str, SPLIT_STRING);
			if (strings != null) {
				try {
					// Fewer than 14 pieces, or a non-numeric piece at an int position, throws and
					// is caught below. Fields assigned before the failure keep their new values.
					result = Integer.valueOf(strings[0]);
					
					is_ranking = Integer.valueOf(strings[1]);
					user_name = strings[2];
					phone_number = strings[3];
					
					score = Integer.valueOf(strings[4]);					
					score_ranking = strings[5];
					user_rank = Integer.valueOf(strings[6]);
					title_name = strings[7];
					
					title_game_name = strings[8];
					title_gift = strings[9];
					is_end = Integer.valueOf(strings[10]);
					wealth_ranking = strings[11];
					
					time_ranking = strings[12];
					value = Integer.valueOf(strings[13]);

					resultTp = true;

				} catch (Exception e) {
					// A false return does not undo fields already overwritten.
					e.printStackTrace();
					resultTp = false;
				}
			} else {
				resultTp = false;
			}

			return resultTp;
		}
	}
}
