package app.tracking;

/**
 * One usage event: the time a screen was shown, for the module and page it belongs to. Gson
 * stores pending events under these field names.
 */
public class AnalyticsEvent {
    public String moduleId;
    public String pageId;
    public String userId;
    public String organizationId;
    public String startTime;
    public String endTime;
}
