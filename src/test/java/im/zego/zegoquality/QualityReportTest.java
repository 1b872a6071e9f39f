/*
 * Feeds engine log lines and timing calls through ZegoQualityManager and checks the rows that land
 * in the three tables. It covers which line becomes which UserEvent type, how keys are renamed
 * into DeviceInfo and StreamQuality columns, and how timestamps and memory are derived. It also
 * covers how init and unInit reset or stop reporting. Reports are written on the reporter's worker
 * thread, and rows() idles that thread before reading, so each assertion sees every line parsed so
 * far.
 */
package im.zego.zegoquality;

import static im.zego.zegoquality.QualityTestSupport.freshInit;
import static im.zego.zegoquality.QualityTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualityReportTest {

    private ZegoQualityManager manager;

    @Before
    public void setUp() {
        manager = freshInit();
        manager.setUserID("u1");
        manager.setRoomID("r1");
        // The publish stream id is set so the tests can show that publishing events take it from
        // the settings, not from the log line.
        manager.setPublishStreamID("push-1");
    }

    @Test
    public void performanceLineGivesDeviceInfoRow() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Total device memory of 3 GiB, 3221225472 bytes, is expected as memory_device 3072, that
        // is, in megabytes.
        memoryInfo.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        manager.parsingLog("[1216 10:20:30.123] onPerformanceStatusUpdate cpu_usage_app=0.12, cpu_usage_system=0.34, memory_usage_app=56, memory_usage_system=0.78\n");

        List<Map<String, String>> rows = rows("DeviceInfo");
        assertEquals(1, rows.size());
        Map<String, String> row = rows.get(0);
        Calendar time = Calendar.getInstance();
        // The stamp [1216 10:20:30.123] has no year, so the expected time is 16 December of the
        // current year at 10:20:30.123 local time. Dividing the milliseconds by 1000 gives whole
        // seconds and drops the .123.
        time.set(time.get(Calendar.YEAR), Calendar.DECEMBER, 16, 10, 20, 30);
        time.set(Calendar.MILLISECOND, 123);
        assertEquals(String.valueOf(time.getTimeInMillis() / 1000), row.get("timestamp"));
        assertEquals("u1", row.get("user_id"));
        assertEquals("r1", row.get("room_id"));
        // Values are kept as the text in the line, while cpu_usage_system and memory_usage_system
        // land in the shorter cpu_usage_sys and memory_usage_sys columns and sys_version comes
        // from Build.VERSION.RELEASE.
        assertEquals("0.12", row.get("cpu_usage_app"));
        assertEquals("0.34", row.get("cpu_usage_sys"));
        assertEquals("3072", row.get("memory_device"));
        assertEquals("56", row.get("memory_usage_app"));
        assertEquals("0.78", row.get("memory_usage_sys"));
        assertEquals(Build.VERSION.RELEASE, row.get("sys_version"));
    }

    @Test
    public void startPublishingLineGivesUserEventWithPublishStreamId() {
        manager.parsingLog("[1216 10:20:31.000] startPublishingStream stream_id=from-log, error_code=1003\n");

        List<Map<String, String>> rows = rows("UserEvent");
        assertEquals(1, rows.size());
        // startPublishingStream gives type 3. Its stream id is push-1 from the settings, and the
        // stream_id=from-log value in the line is ignored.
        assertEquals("3", rows.get(0).get("type"));
        assertEquals("push-1", rows.get(0).get("stream_id"));
        assertEquals("1003", rows.get(0).get("error_code"));
    }

    @Test
    public void eachUserEventLineGetsItsType() {
        // Nine lines give eight rows: LoginRoom yields no row. Each other kind has a fixed type:
        // StopPublishingStream 4, StopPlayingStream 6, EnableCamera 7, MuteMicrophone 8 and
        // LogoutRoom 2.
        manager.parsingLog("[1216 10:20:32.000] StopPublishingStream error_code=1\n");
        manager.parsingLog("[1216 10:20:33.000] StopPlayingStream stream=play-9, error_code=2\n");
        manager.parsingLog("[1216 10:20:34.000] EnableCamera enable=true, error_code=3\n");
        manager.parsingLog("[1216 10:20:35.000] MuteMicrophone mute=false, error_code=4\n");
        manager.parsingLog("[1216 10:20:36.000] LogoutRoom room_id=r1, error_code=5\n");
        manager.parsingLog("[1216 10:20:37.000] LoginRoom room_id=r1, error_code=0\n");
        // The last three lines have no trailing newline and two lack an error code: a trailing
        // space still leaves error_code 6, and a missing code stays null.
        manager.parsingLog("[1216 10:20:38.000] EnableCamera error_code=6 ");
        manager.parsingLog("[1216 10:20:39.000] MuteMicrophone \n");
        manager.parsingLog("[1216 10:20:40.000] LogoutRoom ");

        List<Map<String, String>> rows = rows("UserEvent");
        assertEquals(8, rows.size());
        // Among these, StopPublishingStream takes the publish id from the settings and
        // StopPlayingStream takes play-9 from the line's stream= key; the others get no stream id.
        String[][] expected = {{"4", "push-1", "1"}, {"6", "play-9", "2"}, {"7", null, "3"}, {"8", null, "4"}, {"2", null, "5"},
                {"7", null, "6"}, {"8", null, null}, {"2", null, null}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], rows.get(i).get("type"));
            assertEquals(expected[i][1], rows.get(i).get("stream_id"));
            assertEquals(expected[i][2], rows.get(i).get("error_code"));
        }
    }

    @Test
    public void qualityLinesGiveStreamQualityRows() {
        // A player update takes the play id from its stream_id key and renames video_kbps,
        // audio_kbps, the receive frame rates, the cumulative break rates and peer_to_peer_delay
        // into their columns.
        manager.parsingLog("[1216 10:20:38.000] onPlayerQualityUpdate stream_id=play-1, video_kbps=800, audio_kbps=48, video_recv_fps=25, audio_recv_fps=50, video_cumulative_break_rate=0.1, audio_cumulative_break_rate=0.2, peer_to_peer_delay=30\n");
        // A publisher update has no stream id in the line, so its row takes push-1 from the
        // settings, and its frame rates come from the capture fps values.
        manager.parsingLog("[1216 10:20:39.000] onPublisherQualityUpdate video_kbps=900, audio_kbps=64, video_capture_fps=30, audio_capture_fps=40\n");

        List<Map<String, String>> rows = rows("StreamQuality");
        assertEquals(2, rows.size());
        Map<String, String> play = rows.get(0);
        assertNull(play.get("stream_id_push"));
        assertEquals("play-1", play.get("stream_id_play"));
        assertEquals("800", play.get("video_bit_rate"));
        assertEquals("48", play.get("audio_bit_rate"));
        assertEquals("25", play.get("video_frame_rate"));
        assertEquals("50", play.get("audio_frame_rate"));
        assertEquals("0.1", play.get("video_break_rate"));
        assertEquals("0.2", play.get("audio_break_rate"));
        assertEquals("30", play.get("peer_to_peer_delay"));
        assertEquals("push-1", rows.get(1).get("stream_id_push"));
        assertNull(rows.get(1).get("stream_id_play"));
        assertEquals("30", rows.get(1).get("video_frame_rate"));
    }

    @Test
    public void initClearsEarlierRowsAndRestartsIds() {
        manager.parsingLog("[1216 10:20:40.000] EnableCamera error_code=0\n");
        manager.parsingLog("[1216 10:20:41.000] MuteMicrophone error_code=0\n");
        assertEquals(2, rows("UserEvent").size());

        // Calling init again empties the table and restarts the ID sequence at 1 for the next row.
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals(0, rows("UserEvent").size());

        manager.parsingLog("[1216 10:20:42.000] EnableCamera error_code=0\n");
        List<Map<String, String>> rows = rows("UserEvent");
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("ID"));
    }

    @Test
    public void loginTimingGivesTypeOneWithDuration() throws InterruptedException {
        manager.setLoginOnStart();
        // Login start and finish become one type 1 row whose processing_time is the gap in
        // milliseconds, so the 20 ms sleep sets its lower bound.
        Thread.sleep(20);
        manager.setLoginOnFinish();

        List<Map<String, String>> rows = rows("UserEvent");
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("type"));
        long duration = Long.parseLong(rows.get(0).get("processing_time"));
        assertTrue(duration >= 20 && duration < 10_000);
    }

    @Test
    public void firstFrameIsReportedOnceAfterItsStart() {
        // A first frame gives one type 5 row with error code 0, only after its stream's start was
        // recorded; a repeated first frame and one for a stream never started add nothing.
        manager.setPlayerStreamOnStart("play-1");
        manager.setPlayerStreamOnFirstFrame("play-1");
        manager.setPlayerStreamOnFirstFrame("play-1");
        manager.setPlayerStreamOnFirstFrame("never-started");

        List<Map<String, String>> rows = rows("UserEvent");
        assertEquals(1, rows.size());
        assertEquals("5", rows.get(0).get("type"));
        assertEquals("play-1", rows.get(0).get("stream_id"));
        assertEquals("0", rows.get(0).get("error_code"));
        assertTrue(Long.parseLong(rows.get(0).get("processing_time")) >= 0);
    }

    @Test
    public void reportsAfterUnInitAreDroppedUntilInitAgain() {
        // After unInit a line adds no row; reporting resumes once init is called again.
        manager.unInit();
        manager.parsingLog("[1216 10:20:43.000] EnableCamera error_code=0\n");
        assertEquals(0, rows("UserEvent").size());

        manager.init(RuntimeEnvironment.getApplication());
        manager.parsingLog("[1216 10:20:44.000] EnableCamera error_code=0\n");
        assertEquals(1, rows("UserEvent").size());
    }
}
