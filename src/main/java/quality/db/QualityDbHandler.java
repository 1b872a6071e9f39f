/*
 * Turns each queued record into one SQLite row on whatever Looper this handler is built with. The
 * message code selects both the payload type and the table: 667 for UserEvent, 668 for DeviceInfo
 * and 669 for StreamQuality. Each field goes into a ContentValues under its column name. Inserts
 * go through QualityReporter.database, so that field has to be open before the first message is
 * handled; codes other than these three are ignored.
 */
package quality.db;

import quality.core.QualityReporter;
import quality.sdk.core.data.DeviceInfoData;
import quality.sdk.core.data.StreamQualityData;
import quality.sdk.core.data.UserEventData;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class QualityDbHandler extends Handler {

    public QualityDbHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final int what = msg.what;
        // A null payload under this code is skipped without inserting.
        if (what == 667) {
            UserEventData data = (UserEventData) msg.obj;
            if (data != null) {
                ContentValues content = new ContentValues();
                content.put("user_id",data.userId);
                content.put("room_id",data.roomId);
                content.put("timestamp",data.timestamp);
                content.put("type",data.type);
                content.put("processing_time",data.processingTime);
                content.put("stream_id",data.streamId);
                content.put("error_code",data.errorCode);
                // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing;
                // that result is discarded here.
                QualityReporter.database.insert("UserEvent", null, content);
            }
        } else if (what == 668){

            // The cast relies on senders pairing code 668 with a DeviceInfoData, as sendDeviceInfo
            // does.
            DeviceInfoData data = (DeviceInfoData) msg.obj;

            ContentValues content = new ContentValues();
            content.put("user_id",data.userId);
            content.put("room_id",data.roomId);
            content.put("timestamp",data.timestamp);
            content.put("cpu_usage_app",data.cpuUsageApp);
            content.put("cpu_usage_sys",data.cpuUsageSys);
            content.put("memory_device",data.memoryDevice);
            content.put("memory_usage_app",data.memoryUsageApp);
            content.put("memory_usage_sys",data.memoryUsageSys);
            content.put("sys_version",data.sysVersion);
            QualityReporter.database.insert("DeviceInfo", null, content);

        } else if (what == 669){
            StreamQualityData data = (StreamQualityData) msg.obj;

            ContentValues content = new ContentValues();
            content.put("user_id",data.userId);
            content.put("room_id",data.roomId);
            content.put("timestamp",data.timestamp);
            // Keys must match the column names QualityDbHelper creates; an unknown column makes
            // the insert fail for that row.
            content.put("video_bit_rate",data.videoBitRate);
            content.put("video_frame_rate",data.videoFrameRate);
            content.put("audio_bit_rate",data.audioBitRate);
            content.put("audio_frame_rate",data.audioFrameRate);
            content.put("stream_id_push",data.streamIdPush);
            content.put("stream_id_play",data.streamIdPlay);
            content.put("video_break_rate",data.videoBreakRate);
            content.put("audio_break_rate",data.audioBreakRate);
            content.put("peer_to_peer_delay",data.peerToPeerDelay);
            QualityReporter.database.insert("StreamQuality", null, content);
        }
    }


}
