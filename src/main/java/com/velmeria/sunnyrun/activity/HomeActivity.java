/*
 * Shows the home screen. Four image buttons open the person, running, score and swing-card
 * screens, and a posted request fetches an announcement that is rendered in both a TextView and a
 * WebView. Each button press records the chosen screen in the static ACTIVITY_FLAG, and a left
 * swipe on the announcement scroll view reopens that same screen through onGestureLeft. The back
 * key uses a double-press check that exits the whole application.
 */
package com.velmeria.sunnyrun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmeria.sunnyrun.config.ServerConfig;
import com.velmeria.sunnyrun.gesture.GestureListener;
import com.velmeria.sunnyrun.util.LogUtil;
import com.velmeria.sunnyrun.util.view.GestureScrollView;
import com.velmeria.sunnyrun.util.view.RoundImageView;
import com.velmeria.sunnyrun.util.view.ToastHelper;
import com.wgwe.sunnyrun.R;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_person_info)
	private RoundImageView ivPersonInfo;
	@ViewInject(R.id.iv_runing_info)
	private RoundImageView ivRunningInfo;
	@ViewInject(R.id.iv_score_info)
	private RoundImageView ivScoreInfo;

	@ViewInject(R.id.imb_swing)
	private RoundImageView imb_swing;

	@ViewInject(R.id.tv_announcement)
	private TextView tv_announce;

	@ViewInject(R.id.wb_announcement)
	private WebView wb_announcement;

	@ViewInject(R.id.gsl_announce)
	private GestureScrollView gsl_announce;

	// 记录返回的时间
	private long preTime = 0;

	private String id;
	/**
	 * Static, so the last chosen screen outlives any one HomeActivity instance. It starts at 0,
	 * PerSonInfo's value, so a left swipe before any button press opens the person screen.
	 */
	private static int ACTIVITY_FLAG = 0;
	private final static int PerSonInfo = 0;
	private final static int RunInfo = 1;
	private final static int ScoreInfo = 2;
	private final static int SwingCard = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// 将当前Activity添加到自定义列表中
		this.addActivity(this);

		// The id extra is forwarded unchanged to every screen this activity starts.
		id = this.getIntent().getStringExtra("id");
		// Injection must run before initListener, which dereferences the injected views.
		x.view().inject(this);

		initListener();

		// 加载公告消息
		RequestParams params = new RequestParams(ServerConfig.protocol
				+ ServerConfig.host + "/api/announcement");

		// The URL is protocol plus host plus the path. The callbacks run after onCreate returns,
		// and any request failure shows the generic network-error toast.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				onInternetError();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String json) {

				try {

					JSONObject jsonObject = new JSONObject(json);

					// getString throws JSONException when the key is missing; it is caught and
					// logged, and neither view is updated.
					String content = jsonObject.getString("announcement");

					// One HTML string feeds both views: fromHtml gives the TextView a styled
					// rendering, while the WebView loads it as a page with no base URL.
					tv_announce.setText(Html.fromHtml(content));
					wb_announcement.loadDataWithBaseURL(null, content,
							"text/html", "utf-8", null);

				} catch (JSONException e) {
					LogUtil.error("announce", e.toString());
				}
			}

			// 从网络地址加载公告中的图片
			class MyImageGetter implements Html.ImageGetter {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						drawable = Drawable.createFromStream(new URL(source).openStream(), null);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					} catch (IOException e) {
						e.printStackTrace();
					}
					return drawable;
				}
			}
		});

	}

	private void initListener() {
		ivPersonInfo.setOnClickListener(this);
		ivRunningInfo.setOnClickListener(this);
		ivScoreInfo.setOnClickListener(this);
		imb_swing.setOnClickListener(this);

		// 内部滑动监听，注意这里new 的对象是GestureListener，而不是系统自带的GestureDetector.OnGestureListener
		gsl_announce.setOnGestureListener(new GestureListener() {

			@Override
			public void onGestureUp() {

			}

			@Override
			public void onGestureRight() {
			}

			@Override
			public void onGestureLeft() {
				// Goes through getActivity so the swipe reaches this class's own onGestureLeft
				// override below.
				getActivity().onGestureLeft();
			}

			@Override
			public void onGestureDown() {

			}
		});

	}

	@Override
	protected HomeActivity getActivity() {
		return HomeActivity.this;
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch, and clicks on any other view return early without
		// starting anything.
		Intent intent = new Intent();
		intent.putExtra("id", id);
		switch (v.getId()) {
		case R.id.iv_person_info:
			intent.setClass(HomeActivity.this, PersonInfoActivity.class);
			ACTIVITY_FLAG = PerSonInfo;
			break;
		case R.id.iv_runing_info:
			intent.setClass(HomeActivity.this, RunningInfoActivity.class);
			ACTIVITY_FLAG = RunInfo;
			break;
		case R.id.iv_score_info:
			intent.setClass(HomeActivity.this, ScoresInfoActivity.class);
			ACTIVITY_FLAG = ScoreInfo;
			break;
		case R.id.imb_swing:
			ACTIVITY_FLAG = SwingCard;
			intent.setClass(HomeActivity.this, SwingCardActvity.class);
			break;

		default:
			return;
		}

		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onGestureLeft() {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		// Reuses the screen last chosen in onClick, read from the shared static flag.
		switch (ACTIVITY_FLAG) {
		case PerSonInfo:
			intent.setClass(this, PersonInfoActivity.class);
			break;
		case RunInfo:
			intent.setClass(this, RunningInfoActivity.class);
			break;
		case ScoreInfo:
			intent.setClass(this, ScoresInfoActivity.class);
			break;
		case SwingCard:
			intent.setClass(this, SwingCardActvity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// 返回键采用方案一：双击退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Always takes the double-press path; passing 0 would show the confirmation dialog
			// instead.
			exitActivity(1);
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * 退出Activity
	 * 
	 * @param msgId
	 *            1:双击退出 0：弹出提示窗口
	 */
	private void exitActivity(int msgId) {
		switch (msgId) {
		case 0:
			showExitDialog();
			break;
		case 1:
			showDismissToast();
			break;
		default:
			break;
		}
	}

	/**
	 * 方案一：双击退出
	 */
	private void showDismissToast() {
		long curTime = System.currentTimeMillis();
		long intervalTime = curTime - preTime;
		// A second press within 1000 ms of the remembered one exits the application. For presses
		// at 5000 and 5600 ms the gap is 600, so the app exits. For 5000 and 6200 the gap is 1200,
		// so only the toast shows and preTime becomes 6200. Because preTime starts at 0, the first
		// press always shows the toast.
		if (intervalTime < 1000) {
			exitApplication();
		} else {
			ToastHelper.show(HomeActivity.this, "再按一次退出");
			preTime = curTime;
		}
	}

	/**
	 * 方案二：弹出提示窗口 点击确认退出
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出");
		builder.setMessage("确定退出本应用吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm finishes only this activity, unlike the double-press path, which exits
				// the application; the negative button just dismisses the dialog.
				finish();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

}
