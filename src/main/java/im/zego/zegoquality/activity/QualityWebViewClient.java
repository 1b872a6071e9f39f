package im.zego.zegoquality.activity;

import android.webkit.WebViewClient;

/**
 * Set on the page's web view so that links the page opens load in the web view itself rather
 * than in an outside browser.
 */
public class QualityWebViewClient extends WebViewClient {
}
