/*
 * A WebView subclass that applies one fixed set of settings from every constructor and installs a
 * chrome client. That client reports load progress and page titles to a hosting activity. The
 * activity is reached through the listener field, which the callbacks cast to
 * QualityWebViewListener and read its activity's progressBar and titleView. Until setListener is
 * called, progress and title events are ignored.
 */
package im.zego.zegoquality.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import quality.ui.QualityWebViewListener;

public class CommonWebView extends WebView {
    /**
     * An empty marker type. The chrome callbacks cast it to QualityWebViewListener, so any other
     * implementation throws ClassCastException on the first progress or title event.
     */
    public interface WebViewListener {

    }

    public WebViewListener listener = null;

    public CommonWebView(@NonNull Context context) {
        // Both shorter constructors chain to the three-argument one, so configureSettings runs
        // exactly once whichever is used.
        this(context, null);
    }

    public CommonWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSettings();
    }

    public void setListener(WebViewListener webViewListener) {
        listener = webViewListener;
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot override it and run
     * before its own fields are initialised.
     */
    public final void configureSettings() {
        getSettings().setJavaScriptEnabled(true);// 支持javascript
        getSettings().setUseWideViewPort(true);// 缩放至屏幕的大小
        getSettings().setLoadWithOverviewMode(true); // 自适应屏幕
        getSettings().setSupportZoom(true);// 支持缩放
        getSettings().setBuiltInZoomControls(true); // 支持缩放
        getSettings().setDisplayZoomControls(false);// 不显示缩放控件
        getSettings().setAllowFileAccess(true);// 允许访问文件
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);  //支持自动加载图片
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//在线状态时，有网络，根据缓存配置，可以读取
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (listener != null) {
                    QualityWebViewListener webViewListener = (QualityWebViewListener) listener;
                    // At 100 the bar is filled and hidden. Any lower value makes it visible again,
                    // so every new load re-shows it.
                    if (newProgress == 100) {
                        webViewListener.activity.progressBar.setProgress(100);
                        webViewListener.activity.progressBar.setVisibility(GONE);
                    } else {
                        webViewListener.activity.progressBar.setProgress(newProgress);
                        webViewListener.activity.progressBar.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    QualityWebViewListener webViewListener = (QualityWebViewListener) listener;
                    // A null title leaves the previous title text in place.
                    if (title != null) {
                        // Titles over 17 characters become their first 15 plus "...". A
                        // 20-character title therefore shows 18 characters, while 16- or
                        // 17-character titles are shown whole.
                        if (title.length() > 17) {
                            webViewListener.activity.titleView.setText(title.substring(0, 15) + "...");
                        } else {
                            webViewListener.activity.titleView.setText(title);
                        }
                    }
                }
            }
        });
    }
}
