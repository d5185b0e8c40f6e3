/*
 * Shows the FAQ page in a WebView whose address comes from the member API. On the task 100 reply
 * with ret 0, the question_url of the first item is loaded. Links open inside the same WebView.
 * The back key steps back through its history and, once none is left, destroys the WebView and
 * finishes. Touches outside an EditText hide the soft keyboard.
 */
package com.quamevio.dejiaassistant.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.view.ToolBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  常见问题
 */
public class ProblemActivity extends ToolBarActivity  {
	MemberApi problemService = ApiManager.getInstance().getMemberApi();

	private WebView webView;
	private int pageIndex = 1;
	private boolean pageLoaded;
	private String questionUrl;
	private ImageView leftImage;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_problem);
		initWebView();
	}

	@SuppressLint("NewApi")
	private void initWebView() {
		webView = findView(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// setDisplayZoomControls needs API 11; it hides the on-screen zoom buttons while pinch
		// zoom stays on through setBuiltInZoomControls below.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		}
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 是否显示缩放按钮，默认false
		webSettings.setBuiltInZoomControls(true);
		// 是否可以缩放，默认true
		webSettings.setSupportZoom(true);
		// 元素刚开始加载的时候缩放到原始尺寸， 双击后缩放到自适应屏幕大小，再点击返回原始尺寸
		webSettings.setUseWideViewPort(true);
		// Lets the loaded pages use localStorage and sessionStorage.
		webSettings.setDomStorageEnabled(true);
		// 设置支持javascript
		webSettings.setJavaScriptEnabled(true);
		// 重写WebViewClient，在访问的时候使用自己的WebView打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link here and returning true keeps navigation out of an external
				// browser and builds the history that onBackPressed walks back through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String label, String url) {
				super.onReceivedError(view, errorCode, label, url);
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				super.onPageFinished(webview, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {
				super.onPageStarted(view, url, facIcon);
			}
		});
	}

	@Override
	protected void initData() {
		problemService.getFeedbackQuestions(this);
	}

	@Override
	protected void bindEvent() {
		toolBarView.setTitleTexts("返回", "常见问题", null);
		toolBarView.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
			@Override
			public void onHeaderItemClick(View v) {
				onBackPressed();
			}
		});
		leftImage = toolBarView.getImgLeft();
		// Starts hidden and is shown after the first back step inside the page, giving a way to
		// close the screen without walking back through all history.
		leftImage.setVisibility(View.GONE);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null) {
					webView.destroy();
				}
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
			leftImage.setVisibility(View.VISIBLE);
		} else {
			if (webView != null) {
				webView.destroy();
			}
			finish();
		}
	}

	@Override
	public void onSuccess(int taskId, String message, Object data) {
		super.onSuccess(taskId, message, data);
		switch (taskId) {
		case 100: {
			try {
				// Parses the raw message string as JSON here, not the data object.
				JSONObject json = new JSONObject(message);
				// Only ret 0 loads the page and any other value leaves the WebView as it was. A
				// null question_url becomes "". A missing or empty items array throws
				// JSONException, which is printed and ignored.
				if (json.getInt("ret") == 0) {
					JSONArray array = json.getJSONArray("items");
					JSONObject object = array.getJSONObject(0);
					questionUrl = object.isNull("question_url") ? "" : object
							.getString("question_url");
					webView.loadUrl(questionUrl);
					pageLoaded = true;
					webView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	public void onFailure(int taskId, String message) {
		super.onFailure(taskId, message);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
			if (!KeyboardUtils.isTouchInsideEditText(v, event)) {
				KeyboardUtils.hideSoftInput(this, v);
			}
		}
		// The event is always passed on, so hiding the keyboard never consumes the touch.
		return super.dispatchTouchEvent(event);
	}
}
