/*
 * Copies single named columns from a cursor's current row into a JSONObject under the same key,
 * either as text or as an int. A missing column, or any exception while reading or writing, leaves
 * the object unchanged, so callers can ask for columns a table may not have.
 */
package quality.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class CursorJsonUtils {

    public static volatile Context context;
    public static volatile QualityDbHelper dbHelper;
    public static volatile SQLiteDatabase database;


    /**
     * A null column is read as a null string, and JSONObject.put with a null value removes the key
     * instead of storing it.
     */
    public static void putStringFromCursor(Cursor cursor, JSONObject jsonObject, String keyNameInCursor){
        try {
            // 获取列索引
            int index = cursor.getColumnIndex(keyNameInCursor);
            if (index < 0){ // 列不存在则跳过
                return;
            }
            // 获取 keyNameInCursor 字段对应的数据
            String string = cursor.getString(index);
            // 写入json
            jsonObject.put(keyNameInCursor,string);
        }catch (Exception ignored){
            // 读取或写入失败时忽略
        }

    }

    public static void putIntFromCursor(Cursor cursor, JSONObject jsonObject, String keyNameInCursor){
        try {
            // 获取列索引
            int index = cursor.getColumnIndex(keyNameInCursor);
            if (index < 0){ // 列不存在则跳过
                return;
            }
            // 获取 keyNameInCursor 字段对应的数据
            int integer = cursor.getInt(index);
            // 写入json
            jsonObject.put(keyNameInCursor,integer);
        }catch (Exception ignored){
            // 读取或写入失败时忽略
        }

    }
}
