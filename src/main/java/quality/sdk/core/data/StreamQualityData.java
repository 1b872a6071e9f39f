/*
 * Holds one stream sample as strings. The tests show that a publisher sample carries only the push
 * id and a player sample only the play id.
 */
package quality.sdk.core.data;

/**
 * One StreamQuality row, queued by QualityReporter and inserted by QualityDbHandler.
 */
public class StreamQualityData {
    public String userId;
    public String roomId;
    public String timestamp;
    public String videoBitRate;
    public String audioBitRate;
    public String videoFrameRate;
    public String audioFrameRate;
    public String streamIdPush;
    public String streamIdPlay;
    public String videoBreakRate;
    public String audioBreakRate;
    public String peerToPeerDelay;
}
