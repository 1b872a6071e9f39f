/*
 * One shared instance holds the session settings as plain public fields, set and read directly
 * with no checks. playerStreamStartTimes pairs each started stream with its start time, so a later
 * first-frame report can find it.
 */
package quality.sdk.core.params;

import java.util.HashMap;
import java.util.Map;

import im.zego.zegoquality.ZegoQualityLanguageType;

/**
 * Session settings shared by the whole process: ZegoQualityManager sets them, each report and
 * ZegoQualityFactory's intent read them.
 */
public class QualityParams {
    public static final QualityParams instance = new QualityParams();

    public String userID;
    public String userName;
    public String roomID;
    public String productName;
    public String appVersion;
    public ZegoQualityLanguageType languageType;
    public String qualityPageURL;
    public boolean showingRatingPageOnly;
    /**
     * Publishing events take their stream id from here, not from the log line.
     */
    public String publishStreamID;
    /** Stream id to the time in ms at which playing it started. */
    public Map<String, Long> playerStreamStartTimes = new HashMap<>();
}
