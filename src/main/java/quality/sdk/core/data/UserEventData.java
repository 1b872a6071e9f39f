/*
 * Holds one user action as strings; type is a numeric code, and a value the line lacks stays null.
 */
package quality.sdk.core.data;

/**
 * One UserEvent row, queued by QualityReporter and inserted by QualityDbHandler.
 */
public class UserEventData {
    public String userId;
    public String roomId;
    public String timestamp;
    public String type;
    public String processingTime;
    public String streamId;
    public String errorCode;
}
