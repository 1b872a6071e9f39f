/*
 * Creates and opens the SQLite database named QUALITY at schema version 1, with one table for each
 * record kind that QualityDbHandler writes. Every table has an auto-increment ID plus user, room
 * and timestamp text columns, followed by its own metric columns, which are mostly text.
 */
package quality.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QualityDbHelper extends SQLiteOpenHelper {


    // region 数据库表

    /** 用户事件表 */
    private static final String USER_EVENT_TABLE_NAME = "UserEvent";

    /** 设备信息表 */
    private static final String DEVICE_INFO_TABLE_NAME = "DeviceInfo";
    /** 流质量表 */
    private static final String STREAM_QUALITY_TABLE_NAME = "StreamQuality";

    // endregion

    public QualityDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // A null factory selects the default cursor factory; with version 1, onCreate runs only
        // when no QUALITY database exists yet.
        super(context, "QUALITY", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // 用户事件表
        sqLiteDatabase.execSQL("CREATE TABLE " + USER_EVENT_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,room_id TEXT,timestamp TEXT,type TEXT,processing_time interger,stream_id TEXT, error_code TEXT);");
        // 设备信息表
        sqLiteDatabase.execSQL("CREATE TABLE " + DEVICE_INFO_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,room_id TEXT,timestamp TEXT,cpu_usage_app TEXT,cpu_usage_sys TEXT,memory_device TEXT,memory_usage_app TEXT,memory_usage_sys TEXT,sys_version TEXT);");
        // 流质量表
        sqLiteDatabase.execSQL("CREATE TABLE " + STREAM_QUALITY_TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,room_id TEXT,timestamp TEXT,video_bit_rate TEXT,video_frame_rate TEXT,audio_bit_rate TEXT,audio_frame_rate TEXT,stream_id_push TEXT,stream_id_play TEXT,video_break_rate TEXT,audio_break_rate TEXT,peer_to_peer_delay TEXT);");


    }

    /**
     * With the version fixed at 1 this does not run; raising the version without adding steps here
     * leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
