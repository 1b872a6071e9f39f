/*
 * Turns SDK log lines and explicit timing calls into quality records, which QualityReporter stores
 * in the local UserEvent, DeviceInfo and StreamQuality tables. init must run first. It empties
 * those tables, stores the application context where QualityReporter, CursorJsonUtils and
 * QualityEvents can reach it, and sets up the database connections and the "insertData" handler
 * thread. The setters write into the shared QualityParams.instance, and parsingLog and the timing
 * methods read user, room and publish-stream values from it each time they report, so those values
 * should be set before events arrive. unInit stops the insert thread but leaves the database
 * connections open.
 */
package im.zego.zegoquality;

import quality.core.QualityContext;
import quality.core.QualityReporter;
import quality.db.CursorJsonUtils;
import quality.db.QualityDbHandler;
import quality.db.QualityDbHelper;
import quality.events.QualityEvents;
import quality.sdk.core.params.QualityParams;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the constructor is private, so callers
 * cannot create a second manager.
 */
public class ZegoQualityManager {
    private QualityContext qualityContext = new QualityContext();
    private ZegoQualityManager() {
    }

    /**
     * Holder idiom: the JVM creates instance only when getInstance first touches this class, and
     * class initialization makes that creation happen once across threads.
     */
    public static final class SingletonHolder{
        public static final ZegoQualityManager instance  = new ZegoQualityManager();
    }
    public static ZegoQualityManager getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Takes any Context but keeps only its application context, so the stored statics do not hold
     * on to an Activity.
     */
    public void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        QualityContext.applicationContext = applicationContext;
        // 清空上一次的数据
        try {
            // Each table is emptied and its sqlite_sequence counter is set to 0, so new rows start
            // numbering from 1 again. Any exception, such as a missing table, is swallowed so the
            // rest of init still runs.
            SQLiteDatabase database = new QualityDbHelper(applicationContext, null).getWritableDatabase();
            database.execSQL("DELETE FROM UserEvent");
            database.execSQL("update sqlite_sequence set seq=0 where name='UserEvent'");
            database.execSQL("DELETE FROM DeviceInfo");
            database.execSQL("update sqlite_sequence set seq=0 where name='DeviceInfo'");
            database.execSQL("DELETE FROM StreamQuality");
            database.execSQL("update sqlite_sequence set seq=0 where name='StreamQuality'");
            database.close();
        } catch (Exception e) {
        }
        // The null checks let init be called again without opening a second connection or starting
        // a second thread. After unInit, only the handler thread is rebuilt here.
        synchronized (QualityReporter.class) {
            QualityReporter.context = QualityContext.applicationContext.getApplicationContext();
            if (QualityReporter.dbHelper == null) {
                QualityReporter.dbHelper = new QualityDbHelper(QualityReporter.context, null);
                QualityReporter.database = QualityReporter.dbHelper.getWritableDatabase();
            }
            if (QualityReporter.handlerThread == null) {
                QualityReporter.handlerThread = new HandlerThread("insertData");
                QualityReporter.handlerThread.start();
                // QualityDbHandler runs on the looper of the started "insertData" thread, so work
                // posted to QualityReporter.handler executes on that thread.
                QualityReporter.handler = new QualityDbHandler(QualityReporter.handlerThread.getLooper());
            }
        }
        // CursorJsonUtils opens its own connection to the same database file, found through the
        // helper's database name, separate from the writable connection used by QualityReporter.
        synchronized (CursorJsonUtils.class) {
            CursorJsonUtils.context = QualityContext.applicationContext.getApplicationContext();
            if (CursorJsonUtils.dbHelper == null) {
                CursorJsonUtils.dbHelper = new QualityDbHelper(CursorJsonUtils.context, null);
                // Read-only, so the page's statements can read the rows but not change them.
                CursorJsonUtils.database = SQLiteDatabase.openDatabase(CursorJsonUtils.context.getDatabasePath(CursorJsonUtils.dbHelper.getDatabaseName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
        }
        QualityEvents.context = QualityContext.applicationContext;
    }
    /**
     * Does nothing unless init has set the application context. It quits the insert thread's
     * looper and clears both the thread and the handler, so the next init creates fresh ones. The
     * database fields are not reset.
     */
    public void unInit() {
        if (QualityContext.applicationContext != null) {
            synchronized (QualityReporter.class) {
                if (QualityReporter.handlerThread != null) {
                    QualityReporter.handlerThread.quit();
                    QualityReporter.handlerThread = null;
                    QualityReporter.handler = null;
                }
            }
        }
    }
    /**
     * The setters only store values in QualityParams.instance. Nothing is sent here, and each
     * later report uses whatever value is current at that moment.
     */
    public void setUserID(String userID) {
        QualityParams.instance.userID = userID;
    }
    public void setUserName(String userName) {
        QualityParams.instance.userName = userName;
    }
    public void setRoomID(String roomID) {
        QualityParams.instance.roomID = roomID;
    }
    public void setProductName(String productName) {
        QualityParams.instance.productName = productName;
    }
    public void setAppVersion(String appVersion) {
        QualityParams.instance.appVersion = appVersion;
    }
    public void setLanguageType(ZegoQualityLanguageType languageType) {
        QualityParams.instance.languageType = languageType;
    }
    public void setQualityPageURL(String url) {
        QualityParams.instance.qualityPageURL = url;
    }
    public void setShowingRatingPageOnly(boolean showingRatingPageOnly){
        QualityParams.instance.showingRatingPageOnly = showingRatingPageOnly;
    }


    /**
     * 解析 log，按事件名上传不同事件所携带的参数
     * @param log log 信息
     */
    public void parsingLog(String log){
        for (String name: QualityEvents.eventNames) {
            if (log.contains(name)){
                String eventName = "";

                String matchString = "onPerformanceStatusUpdate ";
                // Maps the matched name to the canonical key used by the dispatch below. Any name
                // starting with "startPublishingStreamWithConfig" is folded into
                // "startPublishingStream ". Both playing-stream variants are compared without
                // regard to case. A name with no branch leaves eventName as "", and nothing is
                // reported for it.
                if (name.equals(matchString)) {
                    eventName = "onPerformanceStatusUpdate ";
                } else if (name.equals("startPublishingStream ") || name.startsWith("startPublishingStreamWithConfig")) {
                    eventName = "startPublishingStream ";
                } else if (name.equals("StopPublishingStream ")) {
                    eventName = "StopPublishingStream ";
                } else if (name.toLowerCase().equals("StartPlayingStream ".toLowerCase()) || name.toLowerCase().equals("StartPlayingStreamWithConfig ".toLowerCase())) {
                    eventName = "StartPlayingStream ";
                } else if (name.equals("StopPlayingStream ")) {
                    eventName = "StopPlayingStream ";
                } else if (name.equals("EnableCamera ")) {
                    eventName = "EnableCamera ";
                } else if (name.equals("MuteMicrophone ")) {
                    eventName = "MuteMicrophone ";
                } else if (name.equals("onPublisherQualityUpdate ")) {
                    eventName = "onPublisherQualityUpdate ";
                } else if (name.equals("onPlayerQualityUpdate ")) {
                    eventName = "onPlayerQualityUpdate ";
                } else if (name.equals("LoginRoom ")) {
                    eventName = "LoginRoom ";
                } else if (name.equals("LogoutRoom ")) {
                    eventName = "LogoutRoom ";
                } else if (name.equals("onPlayerRenderVideoFirstFrame ")) {
                    eventName = "onPlayerRenderVideoFirstFrame ";
                }

                String logTime = "";
                String start = "[";
                String stop = "]";
                // The time is the text between the first "[" and the first "]". If either bracket
                // is missing, logTime becomes an explanatory message, and that message is what
                // gets reported as the time.
                if (log.indexOf(start)<0) {
                    logTime = "字符串 :---->"+log+"<---- 中不存在 "+start+", 无法截取目标字符串";
                } else if (log.indexOf(stop)<0) {
                    logTime = "字符串 :---->"+log+"<---- 中不存在 "+stop+", 无法截取目标字符串";
                } else {
                    logTime = log.substring(log.indexOf(start),log.indexOf(stop)).substring(1);
                }

                // If eventName is "", indexOf returns 0 and the parameters start at the beginning
                // of the log. The end index drops the log's last character, and Math.max keeps the
                // end from falling before the start when nothing follows the event name.
                int paramsStart = log.indexOf(eventName)+eventName.length();
                String params  = log.substring(paramsStart, Math.max(paramsStart, log.length()-1));
                String[] paramsArray = new String[0];
                if (params.length()>0) {
                    // All spaces are removed before splitting, so "a = 1, b = 2" becomes
                    // "a=1,b=2". Values that contain spaces lose them as well.
                    params = params.replaceAll(" +", "");

                    if (params.contains(",")) {
                        paramsArray = params.split(",");
                    } else {
                        paramsArray = new String[1];
                        paramsArray[0] = params;
                    }
                }

                JSONObject jsonObject = new JSONObject();
                for (String string: paramsArray) {
                    try {
                        // Each item is split at its first "=" or, if there is no "=", at its first
                        // ":". Items with neither are dropped, and a repeated key overwrites the
                        // earlier value in the JSONObject.
                        if (string.contains("=")) {
                            jsonObject.put(string.substring(0, string.indexOf("=")), string.substring(string.indexOf("=") + 1));
                        } else if (string.contains(":")) {
                            jsonObject.put(string.substring(0, string.indexOf(":")), string.substring(string.indexOf(":") + 1));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The log time carries no year, so the current year is put in front to match this
                // pattern. On success usedTime becomes whole seconds since the epoch, because the
                // milliseconds from getTime() are divided by 1000.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MMdd HH:mm:ss.SS");
                // 解析失败时沿用 log 中截取的时间
                String usedTime = logTime;

                try {
                    Date time = df.parse(Calendar.getInstance().get(Calendar.YEAR) + "-" + logTime);
                    usedTime = String.valueOf(time.getTime() / 1000);
                } catch (ParseException e) {

                } catch (Exception e) {

                }

                try {
                    // From here each event key selects a report. The numeric codes "2", "3", "4",
                    // "6", "7" and "8" tell UserEvent rows apart, and "1" and "5" come from the
                    // timing methods below. Any exception thrown by a report is printed and does
                    // not stop the loop.
                    if (eventName.equals(matchString)) {
                        String cpuUsageApp = QualityEvents.getStringOrNull(jsonObject, "cpu_usage_app");
                        String cpuUsageSys = QualityEvents.getStringOrNull(jsonObject, "cpu_usage_system");


                        String totalMemory = null;
                        Context context = QualityEvents.context;
                        if (context != null) {
                            // totalMem is in bytes, and two divisions by 1024 give MiB: 4294967296
                            // becomes "4096". If init never set QualityEvents.context, the total
                            // memory stays null.
                            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                            activityManager.getMemoryInfo(memoryInfo);
                            totalMemory = String.valueOf(memoryInfo.totalMem / 1024 / 1024);
                        }

                        String memoryUsageApp = QualityEvents.getStringOrNull(jsonObject, "memory_usage_app");
                        String memoryUsageSys =QualityEvents.getStringOrNull(jsonObject, "memory_usage_system");
                        String version = Build.VERSION.RELEASE;
                        System.out.println("系统版本号"+version);

                        QualityReporter.sendDeviceInfo(QualityParams.instance.userID, QualityParams.instance.roomID,usedTime, cpuUsageApp, cpuUsageSys, totalMemory, memoryUsageApp, memoryUsageSys, version);

                    } else if (eventName.equals("startPublishingStream ")) { // 开始推流
                        String error_code = QualityEvents.getStringOrNull(jsonObject, "error_code");
                        // Log lines do not include the publish stream ID, so the ID comes from
                        // setPublishStreamID and must be set before this event appears.
                        QualityReporter.sendUserEvent(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, "3", null, QualityParams.instance.publishStreamID, error_code);
                    } else if (eventName.equals("StopPublishingStream ")) { // 停止推流
                        String error_code = QualityEvents.getStringOrNull(jsonObject, "error_code");
                        QualityReporter.sendUserEvent(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, "4", null, QualityParams.instance.publishStreamID, error_code);
                    } else if (eventName.equals("StartPlayingStream ")) { // 拉流
                        QualityEvents.getStringOrNull(jsonObject, "error_code");
                        QualityEvents.getStringOrNull(jsonObject, "stream_id");
                    } else if (eventName.equals("onPlayerRenderVideoFirstFrame ")) { // 播放第一帧，不上报

                    } else if (eventName.equals("StopPlayingStream ")) { // 停止拉流
                        String error_code = QualityEvents.getStringOrNull(jsonObject, "error_code");
                        String stream_id = QualityEvents.getStringOrNull(jsonObject, "stream_id");
                        // Falls back to the "stream" key when "stream_id" is absent or empty.
                        if (TextUtils.isEmpty(stream_id)) {
                            stream_id = QualityEvents.getStringOrNull(jsonObject, "stream");
                        }
                        QualityReporter.sendUserEvent(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, "6", null, stream_id, error_code);

                    } else if (eventName.equals("EnableCamera ")) {  // 开启摄像头
                        String error_code = QualityEvents.getStringOrNull(jsonObject, "error_code");

                        QualityReporter.sendUserEvent(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, "7", null, null, error_code);
                    } else if (eventName.equals("MuteMicrophone ")) { // 开关麦克风
                        String error_code = QualityEvents.getStringOrNull(jsonObject, "error_code");

                        QualityReporter.sendUserEvent(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, "8", null, null, error_code);
                    } else if (eventName.equals("onPublisherQualityUpdate ")) { // 发送端各项数值信息
                        String video_kbps = QualityEvents.getStringOrNull(jsonObject, "video_kbps");//当前编码码率
                        String video_capture_fps = QualityEvents.getStringOrNull(jsonObject, "video_capture_fps");//当前视频采集帧率
                        String audio_kbps = QualityEvents.getStringOrNull(jsonObject, "audio_kbps");//当前音频编码码率
                        String audio_capture_fps = QualityEvents.getStringOrNull(jsonObject, "audio_capture_fps");//当前音频采集帧率

                        String audio_cumulative_break_rate = QualityEvents.getStringOrNull(jsonObject, "audio_cumulative_break_rate");

                        String peer_to_peer_delay = QualityEvents.getStringOrNull(jsonObject, "peer_to_peer_delay");

                        // Publisher rows fill the capture-fps columns and the publish stream ID.
                        // The player stream ID and the video break rate are left null.
                        QualityReporter.sendStreamQuality(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, video_kbps, audio_kbps, video_capture_fps, audio_capture_fps, QualityParams.instance.publishStreamID, null, null, audio_cumulative_break_rate, peer_to_peer_delay);
                    } else if (eventName.equals("onPlayerQualityUpdate ")) { // 拉流端各项数值信息
                        String video_kbps = QualityEvents.getStringOrNull(jsonObject, "video_kbps");

                        String video_recv_fps = QualityEvents.getStringOrNull(jsonObject, "video_recv_fps");//当前视频接收帧率

                        String stream_id = QualityEvents.getStringOrNull(jsonObject, "stream_id");

                        String video_cumulative_break_rate = QualityEvents.getStringOrNull(jsonObject, "video_cumulative_break_rate");


                        String audio_kbps = QualityEvents.getStringOrNull(jsonObject, "audio_kbps");
                        String audio_recv_fps = QualityEvents.getStringOrNull(jsonObject, "audio_recv_fps");//当前音频接收帧率

                        String audio_cumulative_break_rate = QualityEvents.getStringOrNull(jsonObject, "audio_cumulative_break_rate");
                        String peer_to_peer_delay = QualityEvents.getStringOrNull(jsonObject, "peer_to_peer_delay");

                        // Player rows use the receive fps and the stream ID parsed from the log.
                        // The publish-stream column is left null, which is the opposite of the
                        // publisher branch.
                        QualityReporter.sendStreamQuality(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, video_kbps, audio_kbps, video_recv_fps, audio_recv_fps, null, stream_id, video_cumulative_break_rate, audio_cumulative_break_rate, peer_to_peer_delay);
                    } else if (eventName.equals("LoginRoom ")) { // 登录房间，不上报

                    } else if (eventName.equals("LogoutRoom ")) { //登出房间 , 进行错误事件上传
                        String error_code = QualityEvents.getStringOrNull(jsonObject, "error_code");

                        QualityReporter.sendUserEvent(QualityParams.instance.userID, QualityParams.instance.roomID, usedTime, "2", null, null, error_code);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 开始登陆
     */
    public void setLoginOnStart() {
        // Stores a millisecond timestamp that setLoginOnFinish subtracts from its own end time, so
        // this should be called first.
        QualityReporter.loginStartTime = new Date().getTime();
    }

    /**
     * 完成登陆
     */
    public void setLoginOnFinish() {
        QualityReporter.loginFinishTime = new Date().getTime();
        // The duration is in milliseconds, while the event time passed to sendUserEvent is in
        // seconds, matching the usedTime format of parsed log events.
        String totalTime = String.valueOf(QualityReporter.loginFinishTime - QualityReporter.loginStartTime);
        QualityReporter.sendUserEvent(QualityParams.instance.userID,  QualityParams.instance.roomID, String.valueOf(new Date().getTime() / 1000),  "1", totalTime, null, null);
    }

    /**
     * 开始播放
     */
    public void setPlayerStreamOnStart(String streamID) {
        // A second start for the same stream replaces the earlier timestamp, so the delay is
        // measured from the latest start.
        QualityParams.instance.playerStreamStartTimes.put(streamID, new Date().getTime());
    }

    /**
     * 拉流后渲染第一帧
     * @param streamID 流ID
     */
    public void setPlayerStreamOnFirstFrame(String streamID) {
        long nowDate = new Date().getTime();
        // remove, rather than get, means only the first frame after a start is reported, and a
        // frame without a recorded start sends nothing. Example: a start at t and a first frame at
        // t+350 ms sends "350" with error code "0".
        Long lastDate = QualityParams.instance.playerStreamStartTimes.remove(streamID);

        if (lastDate != null) {
            String time = String.valueOf(nowDate - lastDate);
            QualityReporter.sendUserEvent(QualityParams.instance.userID,  QualityParams.instance.roomID, String.valueOf(new Date().getTime() / 1000),  "5", time, streamID, "0");
        }
    }

    /**
     * 开始推流时，设置streamID
     * @param streamID 流ID
     */
    public void setPublishStreamID(String streamID) {
        // This value is attached to the start, stop and publisher-quality reports in parsingLog
        // until it is replaced.
        QualityParams.instance.publishStreamID = streamID;
    }
}
