/*
 * Queues quality records for storage off the caller's thread. Each send method copies its string
 * arguments into a data object, tags a Message with code 667, 668 or 669, and posts it to the
 * shared static handler. QualityDbHandler matches those codes and inserts rows through the static
 * database field, so database must be open before queued messages are handled. Until handler is
 * set, every send call returns early and the record is dropped.
 */
package quality.core;

import quality.sdk.core.data.DeviceInfoData;
import quality.sdk.core.data.StreamQualityData;
import quality.sdk.core.data.UserEventData;
import quality.db.QualityDbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class QualityReporter {
    /**
     * These fields are volatile so a value assigned on one thread is seen by the threads that post
     * or handle messages.
     */
    public static volatile Context context;
    public static volatile HandlerThread handlerThread;
    public static volatile Handler handler;
    public static volatile QualityDbHelper dbHelper;
    public static volatile SQLiteDatabase database;

    public static long lastSyncTime;
    public static long lastUploadTime;
    /** Login start and finish, in ms, written by setLoginOnStart and setLoginOnFinish. */
    public static long loginStartTime;
    public static long loginFinishTime;


    /**
     * Code 667 selects the UserEvent insert; processing_time travels as a string like every other
     * value.
     */
    public static void sendUserEvent(String user_id, String room_id, String timestamp, String type, String processing_time, String stream_id, String error_code){
        if (handler == null)
            return;
        // Message.obtain takes a message from the shared pool instead of allocating a new one on
        // each call.
        Message msg = Message.obtain();
        msg.what = 667;
        UserEventData data = new UserEventData();
        data.userId = user_id;
        data.roomId = room_id;
        data.timestamp = timestamp;
        data.type = type;
        data.processingTime = processing_time;
        data.streamId = stream_id;
        data.errorCode = error_code;
        msg.obj = data;
        // sendMessage only enqueues; the insert runs later on the handler's looper thread, so a
        // failure there never reaches the caller.
        handler.sendMessage(msg);
    }

    /**
     * Code 668 selects the DeviceInfo insert.
     */
    public static void sendDeviceInfo(String user_id, String room_id, String timestamp, String cpu_usage_app, String cpu_usage_sys,String memory_device , String memory_usage_app, String memory_usage_sys, String sys_version){
        if (handler == null)
            return;
        Message msg = Message.obtain();
        msg.what = 668;

        DeviceInfoData data = new DeviceInfoData();
        data.userId = user_id;
        data.roomId = room_id;
        data.timestamp = timestamp;
        data.cpuUsageApp = cpu_usage_app;
        data.cpuUsageSys = cpu_usage_sys;
        data.memoryDevice = memory_device;
        data.memoryUsageApp = memory_usage_app;
        data.memoryUsageSys = memory_usage_sys;
        data.sysVersion = sys_version;
        msg.obj = data;
        handler.sendMessage(msg);


    }

    /**
     * Code 669 selects the StreamQuality insert; the argument order differs from the column order
     * there, so values are matched by name, not position.
     */
    public static void sendStreamQuality(String user_id, String room_id, String timestamp, String video_bit_rate, String audio_bit_rate, String video_frame_rate, String audio_frame_rate, String stream_id_push, String stream_id_play, String video_break_rate, String audio_break_rate, String peer_to_peer_delay){
        if (handler == null)
            return;
        Message msg = Message.obtain();
        msg.what = 669;

        StreamQualityData data = new StreamQualityData();
        data.userId = user_id;
        data.roomId = room_id;
        data.timestamp = timestamp;
        data.videoBitRate = video_bit_rate;
        data.audioBitRate = audio_bit_rate;
        data.videoFrameRate = video_frame_rate;
        data.audioFrameRate = audio_frame_rate;
        data.streamIdPush = stream_id_push;
        data.streamIdPlay = stream_id_play;
        data.videoBreakRate = video_break_rate;
        data.audioBreakRate = audio_break_rate;
        data.peerToPeerDelay = peer_to_peer_delay;
        msg.obj = data;
        handler.sendMessage(msg);

    }


}
