/*
 * Activity whose showNormal posts the same login-reward notification as DataChangeReceiver,
 * opening AppActivity when tapped. onCreate only calls the superclass, so nothing is posted until
 * showNormal is called.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sydero.game.dotaAlliance.R;

public class NotificationPush extends Activity{
	private NotificationManager manager;
	private Bitmap icon;

	private Context context = NotificationPush.this;

	private static int messageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Needs the activity attached to its base context, because getApplicationContext and
	 * getSystemService both go through that context.
	 */
	public void showNormal() {
		System.out.println("推送");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(NotificationPush.this, AppActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Context mContext = getApplicationContext();
		PendingIntent contextIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setLargeIcon(icon)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("整点登陆奖励")
				.setContentText("赶快登陆领取满满的奖励吧！")
				.setContentIntent(contextIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();
		// Uses id 0, as DataChangeReceiver does, so a notification from either place replaces one
		// from the other.
		manager.notify(0, notification);
	}
}
