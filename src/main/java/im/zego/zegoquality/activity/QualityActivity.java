/*
 * Shows a quality-report web page in a WebView and answers its data requests from a local
 * database. setUpWebView builds the page address from the inherited room, user and product fields,
 * loads it, and exposes a JsBridge under the name "quality". The page calls search with a callback
 * id, and the matching rows come back as a JSON array through quality_callback. Bridge methods
 * post their WebView work back to the view's thread. closePage routes to the normal back handling.
 */
package im.zego.zegoquality.activity;

import quality.db.CursorJsonUtils;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import quality.web.ValueCallbackWrapper;

public class QualityActivity extends QualityWebViewActivity {

    // Sizes the placeholder view to the status bar and switches to a translucent, light status bar.
    @Override
    public void adjustForStatusBar(View statusBar) {
        // A resource id of 0 means the system dimension was not found, so the placeholder height
        // stays 0 and the view collapses.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        // Layout params are only reassigned when the height actually changes, which avoids
        // requesting a layout pass for no change.
        if (params.height != height) {
            params.height = height;
            statusBar.setLayoutParams(params);
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        // The light status bar flag exists only from API 23 (M). setSystemUiVisibility replaces
        // the visibility flags with this one value rather than adding to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void setUpWebView() {
        String url = buildUrl(pageUrl);
        webView.loadUrl(url);
        webView.setWebViewClient(new QualityWebViewClient());
        // Page scripts reach the bridge as window.quality, for example quality.search(id,
        // "UserEvent", sql) or quality.closePage().
        webView.addJavascriptInterface(new JsBridge(), "quality");
    }

    @Override
    public String buildUrl(String url) {
        // Null, empty or whitespace-only input gives "", so nothing is appended to a blank base.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) return "";
        // The base must not already carry a query or fragment, because "?" is appended directly.
        // Ids, names, product and version go through Uri.encode, so a roomId of "a b" becomes
        // "a%20b". hideReport and language are inserted as they are. "#/scoring" goes last so it
        // forms the fragment after the whole query.
        url = url + "?room_id=" + Uri.encode(roomId) + "&uid=" + Uri.encode(userId) + "&name=" + Uri.encode(userName) + "&platform=" + 8
                + "&product=" + Uri.encode(product) + "&app_version_string=" + Uri.encode(appVersion) + "&isHideReport=" + hideReport + "&lang=" + language + "#/scoring";
        return url;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class JsBridge {
        @JavascriptInterface
        public void closePage() {
            // onBackPressed touches the activity and its views, so it runs on the UI thread via
            // post.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }

        // Runs the page's query on the local quality database and hands the rows back to quality_callback.
        @JavascriptInterface
        public void search(final int callbackId, String dbName, String sql) {
            String javascript = "";
            // Every branch queries the same CursorJsonUtils.database. dbName only selects which
            // column set is copied into each JSON object. Any other name leaves javascript empty,
            // so quality_callback is not invoked for that callbackId.
            if ("UserEvent".equals(dbName)) {
                JSONArray jsonArray = new JSONArray();
                try {
                    Cursor cursor = CursorJsonUtils.database.rawQuery(sql, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            // The object is appended only after all columns are copied, so a row
                            // that throws partway is dropped whole and the loop carries on with
                            // the next row.
                            try {
                                // ID goes through the int helper, and every other column through
                                // the string helper.
                                CursorJsonUtils.putIntFromCursor(cursor, jsonObject, "ID");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "user_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "room_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "timestamp");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "type");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "processing_time");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "stream_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "error_code");
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                            }
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                }
                // The array's JSON text is spliced in as a JavaScript literal. With callbackId 3
                // and one row this gives javascript:quality_callback(3,[{"ID":1,...}]), and the
                // page uses the id to match the reply to its request.
                javascript = "javascript:quality_callback(" + callbackId + "," + jsonArray.toString() + ")";
            } else if ("DeviceInfo".equals(dbName)) {
                JSONArray jsonArray = new JSONArray();
                try {
                    Cursor cursor = CursorJsonUtils.database.rawQuery(sql, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                CursorJsonUtils.putIntFromCursor(cursor, jsonObject, "ID");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "user_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "room_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "timestamp");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "cpu_usage_app");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "cpu_usage_sys");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "memory_device");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "memory_usage_app");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "memory_usage_sys");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "sys_version");
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                            }
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                }
                javascript = "javascript:quality_callback(" + callbackId + "," + jsonArray.toString() + ")";
            } else if ("StreamQuality".equals(dbName)) {
                JSONArray jsonArray = new JSONArray();
                try {
                    Cursor cursor = CursorJsonUtils.database.rawQuery(sql, null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                CursorJsonUtils.putIntFromCursor(cursor, jsonObject, "ID");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "user_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "room_id");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "timestamp");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "video_bit_rate");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "video_frame_rate");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "audio_bit_rate");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "audio_frame_rate");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "stream_id_push");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "stream_id_play");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "video_break_rate");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "audio_break_rate");
                                CursorJsonUtils.putStringFromCursor(cursor, jsonObject, "peer_to_peer_delay");
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                            }
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                }
                javascript = "javascript:quality_callback(" + callbackId + "," + jsonArray.toString() + ")";
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final String finalJavascript = javascript;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The evaluation result is ignored. The callback only exists to be passed to
                    // the wrapper.
                    ValueCallback callback = new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    };
                    // evaluateJavascript must be called on the WebView's thread, hence the
                    // enclosing post.
                    webView.evaluateJavascript(finalJavascript, new ValueCallbackWrapper(webView, callback));
                }
            });
        }
    }

}
