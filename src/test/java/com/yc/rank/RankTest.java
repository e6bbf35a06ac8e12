/*
 * Robolectric tests of the ranking demo and its client against a RankServer on a loopback port.
 * Each test points the default HTTP proxy at that server, so the client's requests land there,
 * then drives MainActivity, Ranking, ShowImg and the dialogs, checking both the screens and the
 * requests the server recorded. setUp clears the client's singletons by reflection so no state
 * carries over between tests, and await idles the main looper until a condition holds, so that
 * responses from background threads that are posted to the main thread actually get delivered.
 */
package com.yc.rank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yc.rank.json.GetDataImpl;
import com.yc.rank.json.JsonEntity.RankBody;
import com.yc.rank.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rankserver.RankServer;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
	/**
	 * Device id given to the shadow TelephonyManager; the server keys every player by it, and a
	 * player with no saved name is shown as "玩家" followed by this value.
	 */
	private static final String IMEI = "860000000000001";
	private final Context app = RuntimeEnvironment.getApplication();
	private RankServer server;

	@Before
	public void setUp() throws Exception {
		server = new RankServer(0);
		// The default ProxySelector, which NetworkImpl's clients use, reads these properties, so
		// every request goes to this server whatever host the client names; the server answers on
		// any path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// fresh singletons
		for (Class<?> c : new Class<?>[] { RankManager.class, GetDataImpl.class }) {
			// Only static fields whose type is the class itself are reset, so the next getInstance
			// builds a fresh instance; fields of any other type keep their values.
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Set before any activity starts, because the requests carry this id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// idles the main looper until done
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Ten second deadline. Each pass sleeps first so background threads can progress, then
		// runs the posted main-thread work, and the condition is checked only after that idle, so
		// at least one idle always happens.
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < end);
		} while (!done.getAsBoolean());
	}

	private void awaitRequests(int n) throws InterruptedException {
		// Counts every request the server has received since setUp, start-up traffic included.
		await(() -> server.received.size() >= n);
	}

	private JSONObject last() {
		return server.received.get(server.received.size() - 1);
	}

	private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		// Compares by identity: with null it waits for any dialog, otherwise for one other than
		// the given one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ActivityController<MainActivity> startDemo() throws InterruptedException {
		// The demo's start-up sends query_score and then the wealth update_score, so waiting for
		// two requests lets that traffic finish before a test acts.
		ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
		awaitRequests(2);
		return demo;
	}

	/**
	 * Depth-first in child order, so confirm can rely on the name field coming before the phone
	 * field.
	 */
	private static List<EditText> edits(View v, List<EditText> found) {
		if (v instanceof EditText) {
			found.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				edits(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void confirm(AlertDialog dialog, String name, String phone) {
		List<EditText> edits = edits(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
		edits.get(0).setText(name);
		edits.get(1).setText(phone);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, such as a validation toast or the dismissal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Ranking r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	@Test
	public void demoStartSubmitsWealthWhileLive() throws Exception {
		MainActivity demo = startDemo().get();
		assertEquals("游戏ID =10001", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.showImg, R.id.submit, R.id.showRanking, R.id.setUserInfo }) {
			assertTrue(demo.findViewById(id).isShown());
		}
		assertEquals("query_score", server.received.get(0).getString("req_type"));
		JSONObject wealth = server.received.get(1);
		assertEquals("update_score", wealth.getString("req_type"));
		// Score types as the server lists them: 0 is score, 1 is wealth, 2 is online time;
		// start-up submits wealth 8888.
		assertEquals(1, wealth.getInt("type"));
		assertEquals(8888, wealth.getLong("score"));
		// Start time kept for the online-seconds report sent on destroy.
		assertNotNull(RankManager.gameTimer);
	}

	@Test
	public void endedEventSkipsEveryCall() throws Exception {
		// The query_score answer now marks the event as ended.
		server.isEnd = 1;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The ended notice goes to stdout, so the output is captured just around start-up.
		System.setOut(new PrintStream(out, true));
		ActivityController<MainActivity> demo;
		try {
			demo = Robolectric.buildActivity(MainActivity.class).setup();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("活动已下线！"));
		for (int id : new int[] { R.id.showImg, R.id.submit, R.id.showRanking, R.id.setUserInfo }) {
			demo.get().findViewById(id).performClick();
		}
		demo.destroy();
		// Gives any stray background request time to arrive before the count is checked.
		Thread.sleep(300);
		// Only the start-up query reached the server; the four buttons and destroy sent nothing
		// once the event had ended.
		assertEquals(1, server.received.size());
		assertNull(shadowOf(demo.get()).getNextStartedActivity());
	}

	@Test
	public void demoStartGivesUpOnSilentServer() throws Exception {
		// Accepts connections into its backlog but never answers, so the client's requests stall
		// until its own timeouts give up.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		long start = System.currentTimeMillis();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
		} finally {
			// the stalled requests and their retries fail here, not at the next test's server
			silent.close();
			Thread.sleep(300);
		}
		// Start-up must give up well within six seconds and leave isEnd at -1 when no answer
		// arrived.
		assertTrue(System.currentTimeMillis() - start < 6000);
		assertEquals(-1, RankManager.getInstance().isEnd);
	}

	@Test
	public void rankedSubmitAsksForUserInfo() throws Exception {
		MainActivity demo = startDemo().get();
		// With no saved user, a dialog shows up after start-up without any click; it is closed so
		// the submit's own dialog can be told apart.
		AlertDialog first = awaitDialog(null);
		first.dismiss();
		demo.findViewById(R.id.submit).performClick();
		AlertDialog dialog = awaitDialog(first);
		assertTrue(dialog.isShowing());
		// The submit button sends score type 0 with the value 2000.
		assertEquals(0, last().getInt("type"));
		assertEquals(2000, last().getLong("score"));
	}

	@Test
	public void rankedSubmitWithSavedUserAsksNothing() throws Exception {
		// Saved before start so that ranked submits find a user and never prompt.
		Utils.saveUserName(app, "老五");
		Utils.saveUserPhone(app, "13800000000");
		MainActivity demo = startDemo().get();
		demo.findViewById(R.id.submit).performClick();
		awaitRequests(3);
		// Lets a late response post any dialog before asserting that none appeared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void userInfoDialogSavesAndSends() throws Exception {
		startDemo();
		AlertDialog dialog = awaitDialog(null);
		// A valid name and phone send update_user, store both locally and close the dialog.
		confirm(dialog, "小明", "13900000000");
		awaitRequests(3);
		assertEquals("update_user", last().getString("req_type"));
		assertEquals("小明", last().getString("user_name"));
		assertEquals("13900000000", last().getString("phone_number"));
		assertEquals("小明", Utils.getUserName(app));
		assertEquals("13900000000", Utils.getUserPhone(app));
		// A dismissed dialog's decor view is detached from its window.
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
	}

	@Test
	public void userInfoDialogRefusesEmptyFields() throws Exception {
		startDemo();
		AlertDialog dialog = awaitDialog(null);
		// An empty name only toasts and keeps the dialog open; an empty phone does the same.
		confirm(dialog, "", "13900000000");
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		confirm(dialog, "小明", "");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		Thread.sleep(300);
		// Cancel sent nothing: still only the two start-up requests, and nothing was stored.
		assertEquals(2, server.received.size());
		assertEquals("", Utils.getUserName(app));
		assertEquals("", Utils.getUserPhone(app));
	}

	@Test
	public void setUserInfoButtonSendsUserThatServerKeeps() throws Exception {
		MainActivity demo = startDemo().get();
		// This button sends a fixed user, which a later query must return from the server.
		demo.findViewById(R.id.setUserInfo).performClick();
		awaitRequests(3);
		// Blocks on the test thread and returns the parsed answer directly.
		RankBody body = GetDataImpl.getInstance(app).getQueryScore(0);
		assertEquals("老五", body.user_name);
		assertEquals("13800000000", body.phone_number);
	}

	@Test
	public void rankingScreenShowsServerData() throws Exception {
		MainActivity demo = startDemo().get();
		// Submitting first gives this player a type 0 score of 2000, so it ranks first.
		demo.findViewById(R.id.submit).performClick();
		awaitRequests(3);
		demo.findViewById(R.id.showRanking).performClick();
		// Robolectric only records the started intent, so the Ranking screen is built from it by
		// hand.
		Intent intent = shadowOf(demo).getNextStartedActivity();
		Ranking ranking = Robolectric.buildActivity(Ranking.class, intent).setup().get();
		// The name is filled only once the network load finishes, which also hides the loading
		// layout.
		await(() -> text(ranking, R.id.txtUserName).length() > 0);
		assertEquals(View.GONE, ranking.findViewById(R.id.loadingLayout).getVisibility());
		// update_user was never sent, so the name shown is the one the client carried in its
		// requests.
		assertEquals("玩家" + IMEI, text(ranking, R.id.txtUserName));
		assertEquals(server.titleGameName, text(ranking, R.id.txtCompetitionTitle));
		assertEquals(server.titleGift, text(ranking, R.id.txtAward));
		assertEquals("2000", text(ranking, R.id.scoreText));
		assertEquals("1", text(ranking, R.id.rankText));

		ListView list = (ListView) ranking.findViewById(R.id.listview);
		ranking.findViewById(R.id.imgTopRank).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, ranking.findViewById(R.id.myrank).getVisibility());
		assertEquals("2000", ((ScoreRank) list.getAdapter().getItem(0)).score);
		ranking.findViewById(R.id.imgWealth).performClick();
		assertEquals("玩家" + IMEI, ((ScoreRank) list.getAdapter().getItem(0)).userName);
		assertEquals("8888", ((ScoreRank) list.getAdapter().getItem(0)).score);
		// No type 2 score has been sent yet, so the online-time list is empty.
		ranking.findViewById(R.id.imgGameTime).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// The rules tab hides the list, and the my-rank tab brings its own panel back.
		ranking.findViewById(R.id.imgRules).performClick();
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.rules).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		ranking.findViewById(R.id.imgMyRank).performClick();
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.myrank).getVisibility());

		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// The account button opens a new dialog, told apart from the last one by identity.
		ranking.findViewById(R.id.btnAccountSet).performClick();
		assertNotSame(previous, awaitDialog(previous));
		ranking.findViewById(R.id.btnClose).performClick();
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void rankingScreenToastsWhenServerUnreachable() throws Exception {
		MainActivity demo = startDemo().get();
		// Stopping the server after start-up makes the Ranking load fail and show its failure
		// toast.
		server.stop();
		demo.findViewById(R.id.showRanking).performClick();
		Robolectric.buildActivity(Ranking.class, shadowOf(demo).getNextStartedActivity()).setup();
		await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showImgShowsTheAd() throws Exception {
		MainActivity demo = startDemo().get();
		demo.findViewById(R.id.showImg).performClick();
		Intent intent = shadowOf(demo).getNextStartedActivity();
		assertEquals(ShowImg.class.getName(), intent.getComponent().getClassName());
		ShowImg img = Robolectric.buildActivity(ShowImg.class, intent).setup().get();
		ImageView view = (ImageView) ((ViewGroup) img.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view.isShown());
		assertNotNull(view.getDrawable());
	}

	@Test
	public void leavingTheDemoSendsOnlineSeconds() throws Exception {
		ActivityController<MainActivity> demo = startDemo();
		// Pretends the demo started 125.4 s ago; destroy reports whole seconds, so 125400 ms plus
		// the few ms of the test gives 125.
		RankManager.gameTimer = System.currentTimeMillis() - 125400;
		demo.destroy();
		awaitRequests(3);
		assertEquals(2, last().getInt("type"));
		assertEquals(125, last().getLong("score"));
	}

	@Test
	public void exchangeCodeValue() throws Exception {
		// Each call blocks and returns the code's value; an unknown code gives 0, and so does a
		// stopped server.
		server.codes.put("VIP8", 500);
		assertEquals(500, RankManager.getInstance().getValeCode(app, "VIP8"));
		assertEquals("VIP8", last().getString("code_number"));
		assertEquals(0, RankManager.getInstance().getValeCode(app, "NONE"));
		server.stop();
		assertEquals(0, RankManager.getInstance().getValeCode(app, "VIP8"));
	}

	private static RankBody body() {
		// A fully filled body, used by the round-trip tests below.
		RankBody body = new RankBody();
		body.result = 0;
		body.is_ranking = 1;
		body.user_name = "老五";
		body.phone_number = "13800000000";
		body.score = 2000;
		body.score_ranking = "老五,2000|小明,100";
		body.user_rank = 1;
		body.title_name = "排行榜";
		body.title_game_name = "积分大赛";
		body.title_gift = "礼包";
		body.wealth_ranking = "老五,8888";
		body.time_ranking = "";
		body.value = 5;
		return body;
	}

	@Test
	public void rankBodyAsTextAndBack() {
		RankBody body = body();
		RankBody back = new RankBody();
		// getString writes the fields as text and getMessage reads them back, returning true when
		// it succeeds, so the second getString matches the first.
		assertTrue(back.getMessage(body.getString()));
		assertEquals(body.getString(), back.getString());
		assertEquals("老五,2000|小明,100", back.score_ranking);
		// Text with too few fields, or null, is rejected with false.
		assertFalse(new RankBody().getMessage("0|#*1|#*"));
		assertFalse(new RankBody().getMessage(null));
	}

	@Test
	public void getBodyReadsToString() {
		// getBody reads the toString form, including empty list fields.
		RankBody read = Utils.getBody(body().toString());
		assertEquals(1, read.is_ranking);
		assertEquals("老五", read.user_name);
		assertEquals(2000, read.score);
		assertEquals("老五,2000|小明,100", read.score_ranking);
		assertEquals("积分大赛", read.title_game_name);
		assertEquals("老五,8888", read.wealth_ranking);
		assertEquals("", read.time_ranking);
	}

	@Test
	public void splitEdgeCases() {
		// Null or empty input, or an empty separator, gives null rather than an array.
		assertNull(Utils.split(null, ","));
		assertNull(Utils.split("", ","));
		assertNull(Utils.split("a", ""));
		// A trailing empty piece is dropped while an inner empty one is kept.
		assertArrayEquals(new String[] { "a", "", "b" }, Utils.split("a,,b,", ","));
		// The separator is matched as a whole literal string, so a lone "|" does not split on
		// "|#*".
		assertArrayEquals(new String[] { "a|b" }, Utils.split("a|b", "|#*"));
	}
}
