/*
 * Sends debug text to Android's log under tag "Ranking"; null prints as "null".
 */
package com.yc.rank.util;

public class Log {
	public static final boolean D = true;
	
	public static void debug(Object o){
		if(D){
			android.util.Log.d("Ranking", o == null?"null":o.toString());
		}
	}

}
