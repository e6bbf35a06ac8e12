/*
 * Drives a ranking and advertising feature through one shared instance. Its isEnd flag, read from
 * the server at start-up, switches every request off when it is 1. RankInit fetches that flag,
 * records the start time in gameTimer and submits a wealth score, and RankOver later submits the
 * seconds played. Score, ranking and user-info requests run on new threads through GetDataImpl,
 * all reading the context last stored in mCtx. When a score reply reports is_ranking 1 and no name
 * or phone is saved, a Handler shows a dialog that validates, saves and submits them.
 */
package com.yc.rank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.rank.json.GetDataImpl;
import com.yc.rank.json.JsonEntity.RankBody;
import com.yc.rank.util.Log;
import com.yc.rank.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RankManager {

	/**
	 * Lazily created by getInstance. Every caller shares its isEnd flag, mCtx and dialog fields.
	 */
	private static RankManager ycCpManager = null;

	// 游戏开始时间
	public static Long gameTimer;
	// type :0 积分，1 财富，2时间
	public static final int TYPE_INTEGRAL = 0;
	/**
	 * Passed as type to getUpdateScore. RankInit sends TYPE_WEALTH with its score, and RankOver
	 * sends TYPE_TIMER with elapsed seconds.
	 */
	public static final int TYPE_WEALTH = 1;
	public static final int TYPE_TIMER = 2;

	public static RankManager getInstance() {
		if (ycCpManager == null) {
			ycCpManager = new RankManager();
		}
		return ycCpManager;
	}

	/**
	 * Overwritten by each request method. Worker threads and the dialog read it later, so two
	 * requests in quick succession both use the later context.
	 */
	private Context mCtx = null;

	// 是否结束
	public int isEnd = -1;

	// 初始化
	public void RankInit(Context ctx, long score, String info) {
		// Blocks the calling thread until the query completes or 3 seconds pass. On failure or
		// timeout isEnd keeps its old value, -1 on first run, which lets all calls through.
		isEnd = getIsEnd(ctx);
		// A value of 1 switches the feature off: gameTimer stays unset and no score is sent. Any
		// other value, including a kept -1, starts the session.
		if (isEnd == 1) {
			System.out.println("活动已下线！");
		} else {
			gameTimer = System.currentTimeMillis();
			reqScore(ctx, TYPE_WEALTH, score, info);
		}
	}

	// 退出
	public void RankOver(Context ctx) {
		if (isEnd != 1) {
			// Integer division truncates milliseconds to whole seconds, e.g. 125400 ms gives 125.
			// RankInit must have set gameTimer, or unboxing null throws.
			Long t = (System.currentTimeMillis() - gameTimer) / 1000;
			Log.debug("在线时间-->" + t);
			reqScore(ctx, TYPE_TIMER, t, "");
		}
	}

	// 返回活动是否结束
	public int getIsEnd(Context ctx) {
		RankBody bodys = null;
		ExecutorService exs = Executors.newCachedThreadPool();
		ArrayList<Future<RankBody>> al = new ArrayList<Future<RankBody>>();
		// The query is getQueryScore(0), the same request reqRanking makes. Only its is_end field
		// is used here.
		al.add(exs.submit(new CallableThread(ctx)));
		for (Future<RankBody> fs : al) {
			try {
				bodys = fs.get(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
		// A failed, late or null query falls back to the current isEnd.
		return bodys != null ? bodys.is_end : isEnd;
	}

	// 返回查询的码
	public int getValeCode(Context ctx, String code) {
		int value = 0;
		ExecutorService exs = Executors.newCachedThreadPool();
		ArrayList<Future<Integer>> al = new ArrayList<Future<Integer>>();
		al.add(exs.submit(new CallableCodeThread(ctx, code)));
		for (Future<Integer> fs : al) {
			try {
				// Unlike getIsEnd, this get has no timeout, so the caller blocks until
				// getQueryCode finishes. An ExecutionException or interrupt leaves value at 0.
				value = fs.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	// 返回查询的码
	private class CallableCodeThread implements Callable<Integer> {

		private Context ctx;
		private String code;

		public CallableCodeThread(Context ctx, String code) {
			this.ctx = ctx;
			this.code = code;
		}

		@Override
		public Integer call() throws Exception {
			return GetDataImpl.getInstance(ctx).getQueryCode(code);
		}
	}

	// 单线程任务
	private class CallableThread implements Callable<RankBody> {

		private Context ctx;

		public CallableThread(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public RankBody call() throws Exception {
			return GetDataImpl.getInstance(ctx).getQueryScore(0);
		}

	}

	// 提交信息
	public void reqScore(Context ctx, final int type, final Long score,
			final String info) {
		mCtx = ctx;
		// Every request and Show method does nothing while isEnd is 1.
		if (isEnd != 1) {
			try {

				// The catch only covers creating and starting the thread. The work inside run
				// happens later on that thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						RankBody body = GetDataImpl.getInstance(mCtx)
								.getUpdateScore(type, score, info);
						if (body != null) {
							android.util.Log.e("ranking", body.toString());
							// A ranking reply with no saved name or phone asks for them.
							// setUserInfo posts to hand so the dialog is built on the handler's
							// thread, not this worker.
							if (body.is_ranking == 1) {
								if (TextUtils.isEmpty(Utils.getUserPhone(mCtx))
										|| TextUtils.isEmpty(Utils
												.getUserName(mCtx))) {
									setUserInfo();
								}
							}
						} else {
							System.out.println("失败");
						}
					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 查询排行
	public void reqRanking(Context ctx, final Handler mHandler) {
		mCtx = ctx;
		if (isEnd != 1) {
			try {
				new Thread() {
					@Override
					public void run() {
						super.run();
						android.util.Log.e("ranking", "查询排行");
						RankBody bodys = GetDataImpl.getInstance(mCtx)
								.getQueryScore(0);
						// The caller's handler receives the ranking as text under key bodys, or an
						// empty string when the query returned null.
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						if (bodys != null) {
							data.putString("bodys", bodys.toString());
						} else {
							data.putString("bodys", "");
						}
						msg.setData(data);
						mHandler.sendMessage(msg);
					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 提交用户信息
	public void reqUserInfo(Context ctx, final String user_name,
			final String phone_number) {
		mCtx = ctx;
		if (isEnd != 1) {
			try {
				new Thread() {
					@Override
					public void run() {
						super.run();
						android.util.Log.e("ranking", "提交用户信息");
						Boolean updated = GetDataImpl.getInstance(mCtx)
								.getUpdateUser(user_name, phone_number);
						if (updated != null) {
							
							android.util.Log.e("ranking", updated.toString());
							
						} else {
							Log.debug("失败");
						}

					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 显示广告
	public void ShowAdImage(Context ctx) {
		if (isEnd != 1) {
			// Launches the ShowImg activity from ctx. The same offline check guards ShowRanking.
			Intent intent = new Intent(ctx, ShowImg.class);
			ctx.startActivity(intent);
		}
	}

	// 显示排行
	public void ShowRanking(Context ctx) {
		if (isEnd != 1) {
			Intent intent = new Intent(ctx, Ranking.class);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Handler() binds to the Looper of the thread constructing RankManager, so getInstance must
	 * first run on a thread with a Looper, as MainActivity.onCreate does.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message carries nothing that is used. The dialog opens on mCtx, the context of
			// the latest request.
			msg.getData();
			showDialog(mCtx);
		};
	};

	public void setUserInfo() {
		hand.sendMessage(new Message());
	}

	private void showDialog(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("提示");
		View view = getDialogView(ctx);
		builder.setView(view);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// editName and editPhone point at the views of the most recently built dialog, set
				// by getDialogView.
				String userName = editName.getText().toString().trim();
				String userPhone = editPhone.getText().toString().trim();
				// Trimming makes whitespace-only input count as empty. The refused dialog stays
				// open for correction.
				if (TextUtils.isEmpty(userName)) {
					Toast.makeText(ctx, "请输入昵称", Toast.LENGTH_LONG).show();
					setShowing(dialog, false);
				} else if (TextUtils.isEmpty(userPhone)) {
					Toast.makeText(ctx, "请输入手机号", Toast.LENGTH_LONG).show();
					setShowing(dialog, false);
				} else {
					// Saving before submitting lets later reqScore checks find both values, so the
					// dialog is not requested again.
					Utils.saveUserName(ctx, userName);
					Utils.saveUserPhone(ctx, userPhone);
					getInstance().reqUserInfo(ctx, userName, userPhone);

					setShowing(dialog, true);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A refused confirm left mShowing false; restore it so this dismiss closes.
				setShowing(dialog, true);
			}
		});
		builder.create().show();
	}

	// 将mShowing变量设为false，表示对话框已关闭，随后的dismiss不关闭它；设为true，使对话框可以正常关闭
	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			// Looks up mShowing on the dialog class's direct superclass. If it is not there, the
			// error is printed and the button's usual dismiss closes the dialog.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private EditText editName;
	private EditText editPhone;

	@SuppressWarnings("deprecation")
	private View getDialogView(Context ctx) {
		// Builds the dialog body in code: a prompt line, then a label and single-line field for
		// name and another for phone. The fields are stored in editName and editPhone for the
		// confirm handler.
		LinearLayout mainlayout = new LinearLayout(ctx);
		mainlayout.setOrientation(LinearLayout.VERTICAL);

		TextView content = new TextView(ctx);
		content.setText("请输入您的信息将有机会得到奖品");
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mainlayout.addView(content, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout userNamelayout = new LinearLayout(ctx);
		TextView userName = new TextView(ctx);
		userName.setText("昵称：");
		userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		userNamelayout.addView(userName, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		editName = new EditText(ctx);
		editName.setHint("请输入您的名字");
		editName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		editName.setSingleLine(true);
		userNamelayout.addView(editName, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mainlayout.addView(userNamelayout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout userPhonelayout = new LinearLayout(ctx);
		TextView userPhone = new TextView(ctx);
		userPhone.setText("手机：");
		userPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		userPhonelayout.addView(userPhone,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		editPhone = new EditText(ctx);
		editPhone.setHint("请输入您的手机号");
		editPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		editPhone.setSingleLine(true);
		// Shows a numeric keyboard for the phone number. The confirm handler only checks that it
		// is non-empty.
		editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		userPhonelayout.addView(editPhone,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mainlayout.addView(userPhonelayout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return mainlayout;

	}

}
