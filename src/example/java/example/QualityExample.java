/*
 * Drives the library end to end inside Robolectric. It configures the shared manager, times a
 * login around replaying a log file line by line, and records a played stream's start and first
 * frame. It then opens the quality page and calls its JavaScript bridge the way the page would.
 * Reports are written on the reporter's worker thread and bridge results come back on the main
 * thread, so each stage idles the matching looper before printing the outcome.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import im.zego.zegoquality.R;
import im.zego.zegoquality.ZegoQualityFactory;
import im.zego.zegoquality.ZegoQualityLanguageType;
import im.zego.zegoquality.ZegoQualityManager;
import im.zego.zegoquality.activity.QualityActivity;
import quality.core.QualityReporter;

/**
 * Does what a host app does with the library, with Robolectric as the host: reports a session
 * and its engine log (the file named by -Dlog), then opens the quality page and plays the page's
 * part through its "quality" bridge. It prints what happens and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZegoQualityManager manager = ZegoQualityManager.getInstance();
        manager.init(app);
        manager.setUserID("user-1");
        manager.setUserName("Alice");
        manager.setRoomID("room-1");
        manager.setProductName("demo-app");
        manager.setAppVersion("1.0.0");
        manager.setLanguageType(ZegoQualityLanguageType.ZegoQualityLanguageTypeEnglish);
        manager.setQualityPageURL("https://quality.example.test/index.html");
        manager.setShowingRatingPageOnly(false);
        manager.setPublishStreamID("push-1");

        // The login start and finish bracket the log replay, so the login event's processing time
        // covers how long the replay took.
        manager.setLoginOnStart();
        // The path comes from the log system property; without -Dlog, Paths.get receives null and
        // the run fails before any report. readAllLines strips line endings, and the loop puts
        // them back before handing each line on.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("log")), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                manager.parsingLog(line + "\n");
            }
        }
        manager.setLoginOnFinish();
        // A first frame is reported only for a stream whose start was recorded, so the start call
        // has to come first.
        manager.setPlayerStreamOnStart("play-1");
        manager.setPlayerStreamOnFirstFrame("play-1");
        // Reports are written on the reporter's own thread; idling its looper makes sure the rows
        // exist before the page queries them.
        shadowOf(QualityReporter.handlerThread.getLooper()).idle();

        Intent intent = ZegoQualityFactory.getQualityIntent(app);
        // setup() runs the activity's creation, during which the web view is set up and given its
        // URL.
        Activity page = Robolectric.buildActivity(QualityActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.web_view));
        System.out.println("page loaded: " + webView.getLastLoadedUrl());

        QualityActivity.JsBridge bridge = (QualityActivity.JsBridge) webView.getJavascriptInterface("quality");
        String[] tables = {"UserEvent", "DeviceInfo", "StreamQuality"};
        for (int i = 0; i < tables.length; i++) {
            // Callback ids 1 to 3 tie each result to its query; the result is posted to the main
            // thread, so the looper is idled before the evaluated script is read.
            bridge.search(i + 1, tables[i], "SELECT * FROM " + tables[i]);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(tables[i] + ": " + webView.getLastEvaluatedJavascript());
        }
        // closePage also posts to the main thread, so the activity reports finishing only after
        // the next idle.
        bridge.closePage();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page closed: " + page.isFinishing());
        // After unInit a log line adds no row until init is called again.
        manager.unInit();
    }
}
