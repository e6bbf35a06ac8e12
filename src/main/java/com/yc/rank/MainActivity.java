/*
 * Screen that exercises RankManager. onCreate binds four buttons and starts a ranking session, and
 * onDestroy ends it. Each click calls one RankManager method: showing the ad image, submitting a
 * score, opening the ranking screen or sending user info. Every call goes through the shared
 * instance, so the offline flag set during onCreate governs them all.
 */
package com.yc.rank;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.yc.rank.util.Utils;

public class MainActivity extends Activity implements OnClickListener {

	private Button showImg,submit, showRanking,setUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		showImg = (Button) this.findViewById(R.id.showImg);
		showImg.setOnClickListener(this);
		submit=(Button)this.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		showRanking=(Button)this.findViewById(R.id.showRanking);
		showRanking.setOnClickListener(this);
		setUserInfo=(Button)this.findViewById(R.id.setUserInfo);
		setUserInfo.setOnClickListener(this);
		
		// After this toast, RankInit sets isEnd and gameTimer, which every later RankManager call
		// here depends on. It blocks this thread until its query returns or times out.
		Toast.makeText(MainActivity.this, "游戏ID =" + Utils.getGameId(this),
				1500).show();

		// 初始化
		RankManager.getInstance().RankInit(this, 8888L, "我是土豪");

	}

	@Override
	protected void onDestroy() {
		// 退出
		RankManager.getInstance().RankOver(this);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == showImg) {
			RankManager.getInstance().ShowAdImage(this);
		} else if (v == submit) {
			// Submits a fixed 2000-point integral score. The reply may open the name and phone
			// dialog if none is saved.
			RankManager.getInstance().reqScore(this, RankManager.TYPE_INTEGRAL,
					2000L, "我要提交的信息！！！");
		}else if (v == showRanking) {
			RankManager.getInstance().ShowRanking(this);
		}else if (v == setUserInfo) {
			// Sends name and phone without calling Utils.saveUserName or saveUserPhone, so the
			// checks in reqScore can still find them empty and show the dialog.
			RankManager.getInstance().reqUserInfo(this, "老五", "13800000000");
		}

	}
}
