/*
 * One leaderboard row for the list adapter: player name and score, both kept as text.
 */
package com.yc.rank;

/**
 * 排行榜中的一项：昵称和分数
 */
public class ScoreRank {
	public String userName;
	public String score;
}
