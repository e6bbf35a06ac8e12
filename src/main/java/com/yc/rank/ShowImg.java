/*
 * Activity whose whole content is one ImageView holding the rank_ad drawable; it keeps no state
 * and offers no interaction.
 */
package com.yc.rank;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class ShowImg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示广告图片
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.rank_ad);
		setContentView(img);
	}
}
