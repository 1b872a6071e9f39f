/*
 * Carries one device sample as strings in public fields; the reporter fills them and the database
 * handler copies them into same-named snake_case columns.
 */
package quality.sdk.core.data;

/**
 * One DeviceInfo row, queued by QualityReporter and inserted by QualityDbHandler.
 */
public class DeviceInfoData {
    public String userId;
    public String roomId;
    public String timestamp;
    public String cpuUsageApp;
    public String cpuUsageSys;
    public String memoryDevice;
    public String memoryUsageApp;
    public String memoryUsageSys;
    public String sysVersion;
}
