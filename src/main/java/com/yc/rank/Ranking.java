/*
 * An Android screen that fetches the player's ranking data and shows it in tabs. onCreate sets up
 * a full-screen layout, binds the views, starts the loading animation and asks RankManager for the
 * data, passing mHandler as the callback. When mHandler receives the reply, it fills in the header
 * text and parses three "name,score" strings into the score, wealth and game-time lists. Clicks on
 * the tab images in onClick show one of three panels: the player's own rank, the shared ListView,
 * or the rules. For the list tabs, onClick binds the ListView to a new MyAdapter over the matching
 * list.
 */
package com.yc.rank;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.rank.json.JsonEntity;
import com.yc.rank.util.Utils;

import java.util.ArrayList;

public class Ranking extends Activity implements View.OnClickListener {
	/**
	 * Read again from animationView's background on each animStart and animStop call, rather than
	 * cached once.
	 */
	private AnimationDrawable animationDrawable;
	private RelativeLayout loading;
	private View animationView;

	private TextView txtUserName;
	private TextView txtCompetitionTitle;
	private TextView txtAward;

	private Button btnClose;
	private Button btnAccountSet;

	private ImageView imgMyRank;
	private ImageView imgTopRank;
	private ImageView imgRules;
	private ImageView imgWealth;
	private ImageView imgGameTime;

	private ListView listView;
	private MyAdapter mAdapter;
	private ScrollView rules;
	private LinearLayout myrank;

	/**
	 * Set from each reply in mHandler and never read anywhere else in this class.
	 */
	private JsonEntity.RankBody rankBody;
	/**
	 * These three lists stay null until mHandler parses a reply whose matching field is non-empty;
	 * MyAdapter shows zero rows for a null list.
	 */
	private ArrayList<ScoreRank> rankList;
	private ArrayList<ScoreRank> wealthList;
	private ArrayList<ScoreRank> gameTimeList;

	private TextView scoreText;
	private TextView rankText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rank_main_nonchess);

		// Must run before animStart, which reads animationView and loading, and before any reply
		// can reach mHandler, which writes to the text views.
		initLayout();

		animStart();

		// 获取排行榜信息
		RankManager.getInstance().reqRanking(this, mHandler);
	}

	/**
	 * Looks up every view in the rank_main_nonchess layout and registers this activity as the
	 * click listener for the two buttons and the five tab images; it must run after
	 * setContentView, or findViewById finds nothing.
	 */
	private void initLayout() {
		loading = (RelativeLayout) findViewById(R.id.loadingLayout);
		animationView = findViewById(R.id.loadingView);

		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtCompetitionTitle = (TextView) findViewById(R.id.txtCompetitionTitle);
		txtAward = (TextView) findViewById(R.id.txtAward);

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		btnAccountSet = (Button) findViewById(R.id.btnAccountSet);
		btnAccountSet.setOnClickListener(this);

		imgMyRank = (ImageView) findViewById(R.id.imgMyRank);
		imgMyRank.setOnClickListener(this);
		imgTopRank = (ImageView) findViewById(R.id.imgTopRank);
		imgTopRank.setOnClickListener(this);
		imgRules = (ImageView) findViewById(R.id.imgRules);
		imgRules.setOnClickListener(this);
		imgWealth = (ImageView) findViewById(R.id.imgWealth);
		imgWealth.setOnClickListener(this);
		imgGameTime = (ImageView) findViewById(R.id.imgGameTime);
		imgGameTime.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		rules = (ScrollView) findViewById(R.id.rules);
		myrank = (LinearLayout) findViewById(R.id.myrank);
		scoreText = (TextView) findViewById(R.id.scoreText);
		rankText = (TextView) findViewById(R.id.rankText);
	}

	/**
	 * Callback handed to RankManager; it expects the reply text under the "bodys" key of the
	 * message's Bundle.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getString returns null when the key is absent, and TextUtils.isEmpty treats null and
			// "" alike, so both take the failure branch.
			String body = msg.getData().getString("bodys");
			if (TextUtils.isEmpty(body)) {
				// 获取数据失败
				Toast.makeText(Ranking.this, "获取数据失败", Toast.LENGTH_LONG).show();
				animStop();
			} else {
				// ranking 的动画stop
				Log.e("ranking", body);
				// The loading overlay is hidden before parsing, so it is already gone even if the
				// steps below throw.
				animStop();
				rankBody = Utils.getBody(body);
				// 数据解析
				if (TextUtils.isEmpty(rankBody.user_name)) {
					// With no user name in the reply, the label becomes "玩家" followed by whatever
					// Utils.getIMEI returns.
					txtUserName.setText("玩家" + Utils.getIMEI(Ranking.this));
				} else {
					txtUserName.setText(rankBody.user_name);
				}

				txtCompetitionTitle.setText(rankBody.title_game_name);
				txtAward.setText(rankBody.title_gift);
				// 积分榜
				scoreText.setText(rankBody.score + "");
				rankText.setText(rankBody.user_rank + "");
				// The list is replaced only when the field is non-empty; otherwise the list from
				// an earlier reply, or null, stays in place.
				if (!TextUtils.isEmpty(rankBody.score_ranking))
					rankList = Object2List(rankBody.score_ranking);

				// 财富榜
				com.yc.rank.util.Log.debug("rankBody.wealth_ranking——-->"
						+ rankBody.wealth_ranking);

				if (!TextUtils.isEmpty(rankBody.wealth_ranking)) {
					wealthList = Object2List(rankBody.wealth_ranking);
					com.yc.rank.util.Log.debug("wealthList——-->" + wealthList);
				}

				// 时间榜
				if (!TextUtils.isEmpty(rankBody.time_ranking))
					gameTimeList = Object2List(rankBody.time_ranking);
			}
		}
	};

	/**
	 * Splits on '|' into entries and each entry on ',' into name and score, so "A,120|B,95" gives
	 * two items, (A,120) and (B,95). Fields after the second comma are ignored. Every entry must
	 * contain a comma, since detail[1] is read without a length check.
	 */
	private ArrayList<ScoreRank> Object2List(String scores) {
		ArrayList<ScoreRank> scoreRankList = new ArrayList<ScoreRank>();
		// split takes a regular expression, so the pipe has to be escaped; a bare "|" would match
		// the empty string and split between every character.
		String array[] = scores.split("\\|");
		for (String s : array) {
			ScoreRank scoreRank = new ScoreRank();
			String detail[] = s.split(",");
			scoreRank.userName = detail[0];
			scoreRank.score = detail[1];
			scoreRankList.add(scoreRank);
		}
		return scoreRankList;
	}

	/**
	 * Adapter for the shared ListView; the row number comes from the list position, so the list is
	 * expected to arrive in rank order.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context = Ranking.this;
		private LayoutInflater layoutInflater = LayoutInflater.from(context);
		private ArrayList<ScoreRank> list;

		public MyAdapter(ArrayList<ScoreRank> _list) {
			this.list = _list;
		}

		public int getCount() {
			// A null list counts as zero rows, so the ListView shows nothing when a tab is opened
			// before its data arrives.
			return list != null ? list.size() : 0;
		}

		public ScoreRank getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Standard view recycling: a row is inflated and its ViewHolder stored as the tag only
			// once, and reused rows get the holder back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.rank_listview_item, null);
				viewHolder.txtRankNum = (TextView) convertView
						.findViewById(R.id.txtRankNum);
				viewHolder.txtNickname = (TextView) convertView
						.findViewById(R.id.txtNickname);
				viewHolder.txtBests = (TextView) convertView
						.findViewById(R.id.txtBests);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Evaluated left to right, so the ints are added first: position 0 gives 0 + 1 = 1 and
			// then "1", not "01".
			viewHolder.txtRankNum.setText(position + 1 + "");
			viewHolder.txtNickname.setText(list.get(position).userName);
			viewHolder.txtBests.setText(list.get(position).score);

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView txtRankNum;
		public TextView txtNickname;
		public TextView txtBests;
	}

	/**
	 * The cast assumes the loadingView background is an AnimationDrawable. The overlay is shown
	 * only when the animation is not already running.
	 */
	protected void animStart() {// 加载动画；
		animationDrawable = (AnimationDrawable) animationView.getBackground();
		if (animationDrawable != null && !animationDrawable.isRunning()) {
			loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
	}

	/**
	 * The overlay is hidden only when the animation is running, so on a second call it is neither
	 * hidden nor stopped again.
	 */
	protected void animStop() {// 加载动画；
		animationDrawable = (AnimationDrawable) animationView.getBackground();
		if (animationDrawable != null && animationDrawable.isRunning()) {
			loading.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab branch marks its own image as selected and the other four as normal, then shows
		// exactly one of myrank, listView or rules.
		int id = v.getId();
		if (id == R.id.btnClose) {
			finish();

		} else if (id == R.id.btnAccountSet) {
			// Delegates to RankManager; this screen itself does nothing further for this button.
			RankManager.getInstance().setUserInfo();

		} else if (id == R.id.imgMyRank) {
			imgMyRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_selected);
			imgTopRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgRules.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgWealth.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgGameTime.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			myrank.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rules.setVisibility(View.GONE);

		} else if (id == R.id.imgTopRank) {
			imgMyRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgTopRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_selected);
			imgRules.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgWealth.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgGameTime.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			myrank.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rules.setVisibility(View.GONE);
			// A new adapter is built on every click, so the tab shows whatever list mHandler has
			// stored by that time.
			mAdapter = new MyAdapter(rankList);
			listView.setAdapter(mAdapter);

		} else if (id == R.id.imgRules) {
			imgMyRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgTopRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgRules.setBackgroundResource(R.drawable.rank_dk_btn_tab_selected);
			imgWealth.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgGameTime.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			myrank.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			rules.setVisibility(View.VISIBLE);

		} else if (id == R.id.imgWealth) {
			imgMyRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgTopRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgRules.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgWealth.setBackgroundResource(R.drawable.rank_dk_btn_tab_selected);
			imgGameTime.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			myrank.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rules.setVisibility(View.GONE);

			// The wealth and game-time tabs reuse the same ListView, changing only the list handed
			// to the adapter.
			mAdapter = new MyAdapter(wealthList);
			com.yc.rank.util.Log.debug("wealthList-->" + wealthList);
			listView.setAdapter(mAdapter);

		} else if (id == R.id.imgGameTime) {
			imgMyRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgTopRank.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgRules.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgWealth.setBackgroundResource(R.drawable.rank_dk_btn_tab_normal);
			imgGameTime
					.setBackgroundResource(R.drawable.rank_dk_btn_tab_selected);
			myrank.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rules.setVisibility(View.GONE);

			mAdapter = new MyAdapter(gameTimeList);
			listView.setAdapter(mAdapter);
		}
	}

}
