/*
 * Passes each string result it receives straight to the wrapped callback; the CommonWebView
 * argument is accepted but not stored.
 */
package quality.web;

import android.webkit.ValueCallback;

import im.zego.zegoquality.view.CommonWebView;

/**
 * ValueCallback 包装类，将结果转交给内部回调。
 */
public class ValueCallbackWrapper implements ValueCallback<String> {

    public final ValueCallback callback;

    public ValueCallbackWrapper(CommonWebView commonWebView, ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(String s) {
        callback.onReceiveValue(s);
    }
}
