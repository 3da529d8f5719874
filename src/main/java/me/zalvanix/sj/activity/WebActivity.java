/*
 * Shows a web page in an embedded WebView, taking the page address from the "url" intent extra.
 * onCreate runs init, which sets the layout and builds the views and top bar through initViews. It
 * then attaches a chrome client that drives the progress bar and title, and loads the URL. The top
 * bar's right button offers to reopen the current page in an external browser, back steps through
 * the WebView's history, and onDestroy releases the WebView.
 */
package me.zalvanix.sj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.TopBar;

import me.zalvanix.sj.R;

public class WebActivity extends BaseActivity {

	public WebView webView;

	public ProgressBar progressBar;

	/**
	 * pageTitle stays empty until the page reports a title; while it is empty, a finished load
	 * shows url as the title instead.
	 */
	public String pageTitle = "", url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void initViews() {
		initTopBarForBoth("", R.drawable.icon_open_in_browser_2,
				new TopBar.onRightImageButtonClickListener() {

					@Override
					public void onClick() {
						DialogUtils.showSelectDialog(mContext, "在浏览器打开", "", "是", "否",
								new DialogUtils.ConfirmListener() {
									@Override
									public void onClick() {
										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(webView.getUrl()));
											startAnimActivity(intent);
										} catch (Exception e) {
											Toast.makeText(WebActivity.this,
													"用浏览器打开失败",
													Toast.LENGTH_LONG).show();
										}
									}
								}, new DialogUtils.CancelListener() {
									@Override
									public void onClick() {
									}
								});
					}
				});
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	public void setTitle(String title){
		getBar().setDefaultTitle(title);
	}


	@Override
	public void init() {
		setContentView(R.layout.activity_web);
		// The launching intent must carry extras holding a "url" entry.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		// initViews must run after setContentView so that findViewById can find the WebView and
		// the progress bar.
		initViews();
		setTitle(pageTitle);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the bar is hidden and faded out; below 100 it is shown again, so a new
				// navigation makes it reappear.
				if (newProgress == 100) {
					if (pageTitle.equals(""))
						setTitle(url);
					progressBar.setVisibility(View.INVISIBLE);
					Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
					alphaAnim.setDuration(500);
					alphaAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							progressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					progressBar.startAnimation(alphaAnim);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				pageTitle = title;
				setTitle(pageTitle);
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
}
