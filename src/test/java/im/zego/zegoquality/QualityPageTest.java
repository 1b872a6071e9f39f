/*
 * Checks the page side of the library under Robolectric. It covers the intent ZegoQualityFactory
 * builds from the manager's settings, the URL the page loads, and how the web view's progress and
 * title reach the title bar. It also covers both ways of going back, and the quality bridge that
 * runs queries and closes the page. Every test starts from freshInit and the settings in setUp,
 * and each page is opened from a fresh intent, so a setting changed mid-test affects only pages
 * opened afterwards.
 */
package im.zego.zegoquality;

import static im.zego.zegoquality.QualityTestSupport.freshInit;
import static im.zego.zegoquality.QualityTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import im.zego.zegoquality.activity.QualityActivity;

@RunWith(RobolectricTestRunner.class)
public class QualityPageTest {

    private ZegoQualityManager manager;

    @Before
    public void setUp() {
        // freshInit resets the static reporter state first, so rows and stream start times from
        // earlier tests do not leak in.
        manager = freshInit();
        manager.setUserID("u1");
        manager.setUserName("Ann");
        manager.setRoomID("r1");
        manager.setProductName("demo");
        manager.setAppVersion("2.1");
        manager.setLanguageType(ZegoQualityLanguageType.ZegoQualityLanguageTypeEnglish);
        manager.setQualityPageURL("https://example.test/rate");
        // Rating-only mode shows up as isRatingOnly in the intent, and as isHideReport=true plus
        // the #/scoring fragment in the URL.
        manager.setShowingRatingPageOnly(true);
    }

    private QualityActivity openPage() {
        Intent intent = ZegoQualityFactory.getQualityIntent(RuntimeEnvironment.getApplication());
        // setup() runs the activity through its creation, which loads the page into the web view.
        return Robolectric.buildActivity(QualityActivity.class, intent).setup().get();
    }

    private static ShadowWebView webViewOf(QualityActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    @Test
    public void intentCarriesTheSettings() {
        Intent intent = ZegoQualityFactory.getQualityIntent(RuntimeEnvironment.getApplication());
        assertEquals(QualityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", intent.getStringExtra("uid"));
        assertEquals("Ann", intent.getStringExtra("name"));
        assertEquals("r1", intent.getStringExtra("room_id"));
        assertEquals("demo", intent.getStringExtra("product_name"));
        assertEquals("2.1", intent.getStringExtra("appVersion"));
        assertEquals("https://example.test/rate", intent.getStringExtra("URL"));
        assertTrue(intent.getBooleanExtra("isRatingOnly", false));
        assertEquals("en", intent.getStringExtra("language"));

        // The language type becomes a two-letter code: English gives en, Chinese gives zh, and a
        // null type also falls back to zh. A null context yields no intent at all.
        manager.setLanguageType(ZegoQualityLanguageType.ZegoQualityLanguageTypeChinese);
        assertEquals("zh", ZegoQualityFactory.getQualityIntent(RuntimeEnvironment.getApplication()).getStringExtra("language"));
        manager.setLanguageType(null);
        assertEquals("zh", ZegoQualityFactory.getQualityIntent(RuntimeEnvironment.getApplication()).getStringExtra("language"));
        assertNull(ZegoQualityFactory.getQualityIntent(null));
    }

    @Test
    public void pageLoadsTheUrlBuiltFromTheSettings() {
        // The base URL gets room_id, uid, name, platform=8, product, app_version_string,
        // isHideReport and lang in that order. #/scoring is appended because rating-only is on.
        assertEquals("https://example.test/rate?room_id=r1&uid=u1&name=Ann&platform=8&product=demo"
                        + "&app_version_string=2.1&isHideReport=true&lang=en#/scoring",
                webViewOf(openPage()).getLastLoadedUrl());

        // A base URL of only whitespace loads an empty URL instead of one with the query appended.
        manager.setQualityPageURL(" ");
        assertEquals("", webViewOf(openPage()).getLastLoadedUrl());
    }

    @Test
    public void progressAndTitleUpdateTheTitleBar() {
        QualityActivity activity = openPage();
        WebView webView = activity.findViewById(R.id.web_view);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();

        // The chrome client drives the progress bar: 40 shows it at 40, and 100 hides it with
        // GONE.
        client.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        client.onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Titles are shortened: the 17-character one is kept whole, while the 19-character one
        // becomes its first 15 characters, "Rate this call ", plus three dots.
        client.onReceivedTitle(webView, "Rate this call!!!");
        assertEquals("Rate this call!!!", activity.titleView.getText().toString());
        client.onReceivedTitle(webView, "Rate this call now!");
        assertEquals("Rate this call ...", activity.titleView.getText().toString());
    }

    @Test
    public void backButtonAndBackKeyClosePage() {
        QualityActivity activity = openPage();
        assertFalse(activity.isFinishing());
        // The back button's click listener finishes the activity.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());

        QualityActivity second = openPage();
        // A full down and up pair of the back key is sent, to a second page because the first is
        // already finishing.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }

    @Test
    public void bridgeSearchHandsRowsBackAndClosePageCloses() {
        // One line per table gives a UserEvent, a DeviceInfo and a StreamQuality row. Calling rows
        // here flushes the worker thread, so those rows are in the database before the bridge
        // queries it.
        manager.parsingLog("[1216 10:20:30.000] EnableCamera error_code=7\n");
        manager.parsingLog("[1216 10:20:31.000] onPerformanceStatusUpdate cpu_usage_app=0.5\n");
        manager.parsingLog("[1216 10:20:32.000] onPlayerQualityUpdate stream_id=play-1\n");
        rows("UserEvent");
        QualityActivity activity = openPage();
        ShadowWebView webView = webViewOf(activity);
        QualityActivity.JsBridge bridge = (QualityActivity.JsBridge) webView.getJavascriptInterface("quality");

        // Results are posted to the main thread, so the looper is idled first. The callback wraps
        // the rows as a JSON array tagged with the caller's id, leaving out null columns such as
        // processing_time and stream_id. The timestamp is read back from the table rather than
        // worked out here.
        bridge.search(3, "UserEvent", "SELECT * FROM UserEvent");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:quality_callback(3,[{\"ID\":1,\"user_id\":\"u1\",\"room_id\":\"r1\","
                + "\"timestamp\":\"" + rows("UserEvent").get(0).get("timestamp") + "\",\"type\":\"7\",\"error_code\":\"7\"}])",
                webView.getLastEvaluatedJavascript());
        // A DELETE passed through search is expected to leave the table's single row in place.
        bridge.search(7, "UserEvent", "DELETE FROM UserEvent");
        assertEquals(1, rows("UserEvent").size());
        bridge.search(4, "DeviceInfo", "SELECT * FROM DeviceInfo");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getLastEvaluatedJavascript().startsWith("javascript:quality_callback(4,[{\"ID\":1,"));
        assertTrue(webView.getLastEvaluatedJavascript().contains("\"cpu_usage_app\":\"0.5\""));
        bridge.search(5, "StreamQuality", "SELECT * FROM StreamQuality");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getLastEvaluatedJavascript().startsWith("javascript:quality_callback(5,[{\"ID\":1,"));
        assertTrue(webView.getLastEvaluatedJavascript().contains("\"stream_id_play\":\"play-1\""));
        // With a table name outside the three, the test expects an empty evaluated script rather
        // than a callback, even though the SQL names a real table.
        bridge.search(6, "Unknown", "SELECT * FROM UserEvent");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", webView.getLastEvaluatedJavascript());

        // closePage does not finish at once; it posts the finish to the main thread, so
        // isFinishing turns true only after the looper is idled.
        bridge.closePage();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
