/*
 * Shows a shop good's web page inside the inherited WebView and lets the user go on to order it.
 * init reads the Good from the launching intent and then runs initViews, loadData and bindEvent in
 * that order, because both the top bar title and the loaded URL come from that Good. loadData
 * compares the current user's exp with the price to enable or disable the order text, and attaches
 * the progress and title callbacks to the WebView before loading the page. Tapping the order text
 * passes the same Good to OrderActivity and closes this screen.
 */
package me.zalvanix.sj.activity.shop;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvitra.klob.sdk.widget.TopBar;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.PersonalOrderActivity;
import me.zalvanix.sj.activity.WebActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Good;
import me.zalvanix.sj.model.bmob.User;

public class GoodActivity extends WebActivity {
    Good mGood;
    User mUser = UserHelper.getCurrentUser();
    TextView mOrderText;
    TextView mPriceText;

    @Override
    public void initViews() {
        super.initViews();
        initTopBarForBoth(mGood.getTitle(), R.drawable.top_bar_shopping_btn, new TopBar.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                startAnimActivity(PersonalOrderActivity.class);
            }
        });

        mOrderText = (TextView) findViewById(R.id.order);
        mPriceText = (TextView) findViewById(R.id.price);

    }

    /**
     * Ignores the title passed in and always shows the good's title, so titles from the loaded
     * page or the URL fallback in loadData never replace it.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(mGood.getTitle());
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_good);
        // Must run before initViews, which reads the good's title for the top bar, and url must be
        // set before loadData loads it.
        mGood = (Good) getIntent().getSerializableExtra("Good");
        url = mGood.getUrl();

        initViews();
        loadData();
        bindEvent();
    }


    void loadData() {
        // When exp is below price (for example 80 against 100), the order text is disabled and a
        // toast explains why, but the page still loads.
        if (mUser.getExp()<mGood.getPrice()){
            mOrderText.setEnabled(false);
            ShowToast("积分不够，请努力发帖赚积分");
        }

        mPriceText.setText(mGood.getPrice() + "积分");
        setTitle(pageTitle);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {  //载入进度改变而触发
                progressBar.setProgress(newProgress);
                // At full progress the bar is hidden and faded from opaque to transparent over 500
                // ms; any lower value makes it visible again.
                if (newProgress == 100) {
                    if (pageTitle.equals("")) {
                        setTitle(url);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    progressBar.startAnimation(alphaAnimation);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {    //接收到标题
                pageTitle = title;
                setTitle(pageTitle);

            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    void notifyUi() {

    }

    @Override
    public void bindEvent() {
        mOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this page from the back stack, so leaving OrderActivity does
                // not return here.
                startAnimActivity(OrderActivity.class,"Good",mGood);
                finish();
            }
        });
    }

    public void order(){

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
