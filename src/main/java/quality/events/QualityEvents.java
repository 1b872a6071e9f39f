/*
 * Keeps a static list of engine call and callback names, filled once when the class loads, plus a
 * helper that reads a JSON string field or yields null.
 */
package quality.events;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QualityEvents {

    public static Context context;


    public static List<String> eventNames;
    static {
        eventNames = new ArrayList<>();
        // Entries are stored exactly as written; most end with a space, while
        // startPublishingStreamWithConfig does not.
        eventNames.add("onPerformanceStatusUpdate ");
        eventNames.add("startPublishingStream ");
        eventNames.add("startPublishingStreamWithConfig");
        eventNames.add("StopPublishingStream ");
        eventNames.add("StartPlayingStream ");
        eventNames.add("StartPlayingStreamWithConfig ");
        eventNames.add("StopPlayingStream ");
        eventNames.add("EnableCamera ");
        eventNames.add("MuteMicrophone ");
        eventNames.add("onPublisherQualityUpdate ");
        eventNames.add("onPlayerQualityUpdate ");
        eventNames.add("LoginRoom ");
        eventNames.add("LogoutRoom ");
        eventNames.add("onPlayerRenderVideoFirstFrame ");

    }

    /**
     * getString also converts non-string values, so a number 5 becomes "5"; only a missing key or
     * another failure gives null.
     */
    public static String getStringOrNull(JSONObject json, String key){
        try {
            return json.getString(key);
        }catch (JSONException ignored){
            // 没这个字段
        }catch (Throwable ignored){
            // 其他异常（如 json 为 null）同样返回 null
        }
        return null;
    }


}
