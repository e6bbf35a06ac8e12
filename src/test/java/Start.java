import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yc.rank.MainActivity;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rankserver.RankServer;

/**
 * The program's start, with Robolectric as its Android host: the ranking server's stand-in on
 * 127.0.0.1 with the client pointed at it, then the two launcher activities as Android starts
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		RankServer server = new RankServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// The game; its native layer asks for one purchase.
		Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity.order("30000865670301", "购买");

		// The ranking demo.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		ViewGroup buttons = (ViewGroup) main.findViewById(android.R.id.content);
		buttons = (ViewGroup) buttons.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View v = buttons.getChildAt(i);
			if (v instanceof Button && v.isShown()) {
				System.out.println("button: " + ((Button) v).getText());
			}
		}
		for (int i = 0; i < 500 && server.received.size() < 2; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (JSONObject request : server.received) {
			System.out.println("server received: " + request);
		}
		server.stop();
	}
}
