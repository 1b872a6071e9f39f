/*
 * Keeps a reference to the web-view activity as a CommonWebView WebViewListener and declares no
 * methods of its own.
 */
package quality.ui;

import im.zego.zegoquality.activity.QualityWebViewActivity;
import im.zego.zegoquality.view.CommonWebView;

public class QualityWebViewListener implements CommonWebView.WebViewListener {

    public final QualityWebViewActivity activity;

    public QualityWebViewListener(QualityWebViewActivity activity) {
        this.activity = activity;
    }

}
