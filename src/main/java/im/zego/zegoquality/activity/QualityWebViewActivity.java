/*
 * Base screen for the quality page. onCreate copies the intent extras into protected fields, finds
 * the title-bar views, and hooks up the back button and the web view listener. It then hands the
 * status bar and the web view setup to the subclass. The extras are read before setUpWebView runs,
 * so a subclass can build its URL from them.
 */
package im.zego.zegoquality.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.zego.zegoquality.R;
import im.zego.zegoquality.view.CommonWebView;

import quality.ui.BackClickListener;
import quality.ui.QualityWebViewListener;

/**
 * The page's screen: a title bar with back button, title and progress bar over the web view.
 * Reads the settings that ZegoQualityFactory puts in the intent; subclasses build the URL and
 * set up the web view.
 */
public abstract class QualityWebViewActivity extends Activity {

    protected String userId;
    protected String userName;
    protected String roomId;
    protected String product;
    protected String appVersion;
    protected String pageUrl;
    protected boolean hideReport;
    protected String language;

    protected CommonWebView webView;
    /**
     * Public; QualityPageTest reads these directly to check progress and title.
     */
    public ProgressBar progressBar;
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_quality_web_view);
        Intent intent = getIntent();
        userId = intent.getStringExtra("uid");
        userName = intent.getStringExtra("name");
        roomId = intent.getStringExtra("room_id");
        product = intent.getStringExtra("product_name");
        appVersion = intent.getStringExtra("appVersion");
        pageUrl = intent.getStringExtra("URL");
        // Defaults to false when the intent lacks the extra.
        hideReport = intent.getBooleanExtra("isRatingOnly", false);
        language = intent.getStringExtra("language");

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        titleView = findViewById(R.id.title_view);
        findViewById(R.id.back_button).setOnClickListener(new BackClickListener(this));
        webView.setListener(new QualityWebViewListener(this));
        adjustForStatusBar(findViewById(R.id.status_bar));
        // Called last so the subclass sees every field and view already assigned.
        setUpWebView();
    }

    public abstract void adjustForStatusBar(View statusBar);

    public abstract void setUpWebView();

    /**
     * Returns the address to load, given the base page URL from the intent.
     */
    public abstract String buildUrl(String url);
}
