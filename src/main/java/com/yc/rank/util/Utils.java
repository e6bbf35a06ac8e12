/*
 * Static helpers for the ranking code. They read the SIM subscriber and device ids from the
 * telephony service, read the game id from manifest meta-data, and split strings on a
 * multi-character delimiter. They also convert dp to pixels and parse a ranking server reply into
 * a JsonEntity.RankBody. User name and phone share the private "user_info" preferences file: each
 * save writes one key and commits it, and each read falls back to an empty string. The class keeps
 * no state, so every method works only from its arguments and the Context.
 */
package com.yc.rank.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.yc.rank.json.JsonEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Utils {
	/*
	 * 获取imsi                                                
	 */
	public static String getIMSI(Context ctx) { 
		TelephonyManager tm = (TelephonyManager) ctx 
				.getSystemService(Context.TELEPHONY_SERVICE); 
		
		return tm.getSubscriberId(); 
	} 
	
	public static String getIMEI(Context ctx) {
		 TelephonyManager tm = (TelephonyManager) ctx.getSystemService(
		           Context.TELEPHONY_SERVICE);
		 return tm.getDeviceId();
	}
	
	/**
	 * Reads the manifest meta-data on every call and gives null when the id can't be read.
	 */
	public static String getGameId(Context ctx){
		return getGameIdFromXml(ctx);
	}
	
	public static String[] split(String value, String splitStr){
		// A null or empty value or delimiter yields null, not an empty array.
		if(value == null || value.equals("") || splitStr == null || splitStr.equals("")){
			return null;
		}
		String tmpStr;
		List<String> list = new ArrayList<String>();
		int index = 0;
	    // Each pass takes the text up to the next delimiter, so adjacent delimiters give empty
	    // entries: "a,,b" split on "," gives "a", "", "b".
	    while(true){
	    	int tmp = value.indexOf(splitStr, index);
	    	if(tmp == -1)break;
	    	tmpStr = value.substring(index, tmp);
	    	list.add(tmpStr);
	    	index = tmp + splitStr.length();
	    }
	    // The remainder is added only when non-empty, so "a," gives just "a", with no trailing
	    // empty entry.
	    if(value.length() > index){
	    	tmpStr = value.substring(index);
	    	list.add(tmpStr);
	    }
	    
	    String[] ss = new String[list.size()];
	    Iterator<String> l = list.listIterator();
	    int index1 = 0;
	    while(l.hasNext()){
	    	ss[index1++] = l.next();
	    }
	    return ss;
	}
	
	public static boolean saveUserName(Context ctx,String userName){
		SharedPreferences prefs = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= prefs.edit();
		editor.putString("user_name", userName);
		// commit writes synchronously and its boolean is passed back, so callers can tell whether
		// the save succeeded.
		return editor.commit();
	}
	
	public static String getUserName(Context ctx){
		return ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("user_name", "");
	}
	
	public static boolean saveUserPhone(Context ctx,String userPhone){
		SharedPreferences prefs = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user_phone", userPhone);
		return editor.commit();
	}
	
	public static String getUserPhone(Context ctx){
		return ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("user_phone", "");
	}
	
	/**
	 * 根据手机的分辨率将 dp(设备独立像素) 转化为 px(像素)
	 * @param context 上下文
	 * @param dpValue dp 数值
	 * @return 目标像素（px）的数值
	 */
	public static int dip2px(Context context, int dpValue) {
		float sca = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to nearest: 3 dp at density 1.5 is
		// 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dpValue * sca + 0.5f);
	}
	
	public static JsonEntity.RankBody getBody(String response){
		JsonEntity.RankBody rankBody = new JsonEntity.RankBody();
		// The payload is the text between the first "[" and the last "]"; with no "]" the
		// substring call below throws.
		int index = response.indexOf("[");
		int index1 = response.lastIndexOf("]");
		
		String v = response.substring(index + 1, index1);
		// Fields are separated by the token ",&￥" and each has the form key=value; split("=")[1]
		// keeps only the text between the first and second "=".
		String[] strs = v.split(",&￥");
		// Only result has no fallback, so a missing or non-numeric result throws to the caller,
		// while every later field falls back to 0 or an empty string.
		rankBody.result = Integer.parseInt(strs[0].split("=")[1].trim());
		try {
			rankBody.is_ranking = Integer.parseInt(strs[1].split("=")[1].trim());
		} catch (Exception e) {
			rankBody.is_ranking = 0;
		}
		try {
			rankBody.user_name = strs[2].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.user_name = "";
		} 
		try {
			rankBody.phone_number = strs[3].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.phone_number = "";
		}
		try {
			rankBody.score = Integer.parseInt(strs[4].split("=")[1].trim());
		} catch (Exception e) {
			rankBody.score = 0;
		}
		try {
			rankBody.score_ranking = strs[5].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.score_ranking = "";
		}
		try {
			rankBody.user_rank = Integer.parseInt(strs[6].split("=")[1].trim());
		} catch (Exception e) {
			rankBody.user_rank = 0;
		}
		try {
			rankBody.title_name = strs[7].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.title_name = "";
		}
		try {
			rankBody.title_game_name = strs[8].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.title_game_name = "";
		}
		try {
			rankBody.title_gift = strs[9].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.title_gift = "";
		}
		try {
			// Values are picked by position, not by key, so the reply must keep this field order
			// for each value to land in the right field.
			rankBody.wealth_ranking = strs[11].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.wealth_ranking = "";
		}
		try {
			rankBody.time_ranking = strs[12].split("=")[1].trim();
		} catch (Exception e) {
			rankBody.time_ranking = "";
		}
		return rankBody;
	}
	
	protected static String getGameIdFromXml(Context context){ 
        try { 
            ApplicationInfo appinfo = context.getPackageManager() 
                .getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA); 
            if (appinfo != null) {
                Bundle metaData = appinfo.metaData;
                if (metaData != null) { 
                	// A missing RANK-GAME-ID key makes get return null and toString throw; the
                	// catch logs the message and null is returned.
                	return metaData.get("RANK-GAME-ID").toString(); 
                }
            } 
        } catch (Exception e) { 
        	Log.debug(e.getMessage());
        } 
        return null; 
    }
}
