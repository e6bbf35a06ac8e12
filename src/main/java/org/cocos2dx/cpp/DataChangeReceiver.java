/*
 * Receiver that checks the local clock on every broadcast it gets. Only at minute 0 of hour 12 or
 * 18 does it post a login-reward notification, and tapping that notification opens AppActivity as
 * the launcher would.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import com.sydero.game.dotaAlliance.R;

public class DataChangeReceiver extends BroadcastReceiver {

	private NotificationManager manager;
	private Bitmap icon;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("DataChangeReceiver");
		Time t = new Time();
		t.setToNow();
		int hour = t.hour;
		int min = t.minute;
		System.out.println("Now Hour:"+hour);
		// The check is exact to the minute, so a broadcast arriving at 12:01 posts nothing.
		if(hour == 12 || hour == 18){
			if(min == 0){
				Intent intent1 = new Intent(Intent.ACTION_MAIN);
				intent1.addCategory(Intent.CATEGORY_LAUNCHER);
				intent1.setClass(context, AppActivity.class);
				// NEW_TASK is needed to start an activity from a receiver's context;
				// RESET_TASK_IF_NEEDED brings an existing game task forward.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent1, 0);
				
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new NotificationCompat.Builder(context)
						.setLargeIcon(icon)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle("整点登陆奖励")
						.setContentText("赶快登陆领取满满的奖励吧！")
						.setContentIntent(contextIntent)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_ALL)
						.build();
				// The fixed id 0 replaces any earlier notification with that id instead of adding
				// another.
				manager.notify(0, notification);
			}
		}		
	}

}
