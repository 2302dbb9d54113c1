package app.push;

/**
 * Plain data holder for a push link, tracker data and a nested PayloadInfo with one infoData
 * string; it has getters, no setters and no logic, and its public fields are assigned directly.
 */
public class PushPayload {

    public String pushLink;

    public String trackerData;

    public PayloadInfo payloadInfo;

    public String getTrackerData() {
        return trackerData;
    }

    public PayloadInfo getPayloadInfo() {
        return payloadInfo;
    }

    public String getPushLink() {
        return pushLink;
    }

    public static class PayloadInfo {

        public String infoData;

        public String getInfoData() {
            return infoData;
        }
    }

}
