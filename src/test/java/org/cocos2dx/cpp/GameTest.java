/*
 * Robolectric tests of the game side: AppActivity's choice of carrier and its purchase routing
 * through the billing SDK stubs, the way the purchase listeners map results, the minute-tick
 * receiver and NotificationPush. The stub SDKs fail every payment, and purchase results show up
 * only as lines starting with smsPurchaseCallBackC printed to stdout, so each test captures the
 * output and restores it afterwards. Notifications are read back from the shadow
 * NotificationManager by id 0.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.sydero.game.dotaAlliance.sms.SMSListenerMM;
import com.sydero.game.dotaAlliance.sms.SMSListenerUtils;
import com.sydero.game.dotaAlliance.sms.SMSPurchaseManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void captureOut() {
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private AppActivity start(String simOperator) {
		// The operator must be set before the activity is built, because onCreate reads it to
		// choose the carrier type.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(simOperator);
		// Every call builds a new activity, which replaces the static purchase manager that
		// AppActivity.order uses.
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	// what the native layer printed last
	private String callback() {
		// Scans from the last line backwards, so the most recent callback wins; null means none
		// has been printed since the last reset.
		String[] lines = out.toString().split("\n");
		for (int i = lines.length - 1; i >= 0; i--) {
			if (lines[i].startsWith("smsPurchaseCallBackC")) {
				return lines[i];
			}
		}
		return null;
	}

	// the clock only moves forward
	private Notification tickAt(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(2030, Calendar.JANUARY, day, hour, minute, 0);
		// Moves the shadow clock before the broadcast, so the receiver reads this time; the tests
		// only ever move it forward.
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no notification with id 0 has been posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
	}

	@Test
	public void startRegistersTheMinuteTick() {
		start("46000");
		boolean registered = false;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			registered |= w.broadcastReceiver instanceof DataChangeReceiver
					&& w.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
		}
		assertTrue(registered);
	}

	@Test
	public void orderTakesTheSimCarriersPath() {
		start("46000");
		AppActivity.order("30000865670301", "购买");
		// The mobile path: the MM stub answers NOT_PAID with no map, so the callback reports
		// failure with empty fields.
		assertEquals("smsPurchaseCallBackC result=1 paycode=, tradeid=,", callback());

		// A new activity switches the static manager to the Unicom path; a known paycode comes
		// back as 001, while an unknown one, like 123, comes back empty.
		start("46009");
		AppActivity.order("30000865670301", "购买");
		assertEquals("smsPurchaseCallBackC result=1 paycode=001 tradeid=", callback());
		AppActivity.order("123", "购买");
		assertEquals("smsPurchaseCallBackC result=1 paycode= tradeid=", callback());

		// Telecom path; its output contains 电信 ahead of the failing callback.
		start("46011");
		AppActivity.order("30000865670312", "购买");
		assertTrue(out.toString().contains("电信"));
		assertEquals("smsPurchaseCallBackC result=1 paycode= tradeid=", callback());
	}

	@Test
	public void unknownTypeOrdersNothing() {
		AppActivity activity = start("46000");
		out.reset();
		// Type 3 matches no carrier branch, so nothing is ordered and no callback is printed.
		new SMSPurchaseManager(activity, 3).order("30000865670301", "购买");
		assertNull(callback());
	}

	@Test
	public void listenersReportSuccess() {
		start("46000");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Paycode", "30000865670301");
		map.put("TradeID", "T1");
		// MM code 1001 with Paycode and TradeID in the map is reported as success carrying both.
		new SMSListenerMM().onBillingFinish(1001, map);
		assertEquals("smsPurchaseCallBackC result=0 paycode=30000865670301 tradeid=T1", callback());
		// For the Unicom listener, flags 9 and 15 count as success and flag 3 as failure.
		new SMSListenerUtils().PayResult("001", 9, "");
		assertEquals("smsPurchaseCallBackC result=0 paycode=001 tradeid=", callback());
		new SMSListenerUtils().PayResult("001", 15, "");
		assertEquals("smsPurchaseCallBackC result=0 paycode=001 tradeid=", callback());
		new SMSListenerUtils().PayResult("001", 3, "");
		assertEquals("smsPurchaseCallBackC result=1 paycode=001 tradeid=", callback());
	}

	@Test
	public void tickOnTheHourPostsTheNotice() {
		start("46000");
		// A tick at minute 1 posts nothing; a tick on the hour, the next day, posts a notice that
		// opens AppActivity.
		assertNull(tickAt(1, 12, 1));
		Notification n = tickAt(2, 12, 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void showNormalPostsTheNotice() {
		NotificationPush push = Robolectric.buildActivity(NotificationPush.class).setup().get();
		push.showNormal();
		push.showNormal();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two calls leave one notification, because the second replaces the first rather than
		// adding another.
		assertEquals(1, shadowOf(nm).size());
		Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
	}
}
