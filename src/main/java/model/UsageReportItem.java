/*
 * A bean for one usage row holding device name, time spent and number of visits, all strings,
 * which UsageReportAdapter reads when binding a row.
 */
package model;

public class UsageReportItem {
    private String deviceName;
    private String timeSpent;
    private String numberOfVisits;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    /**
     * A string, so it reaches setText as text.
     */
    public String getNumberOfVisits() {
        return numberOfVisits;
    }

    public void setNumberOfVisits(String numberOfVisits) {
        this.numberOfVisits = numberOfVisits;
    }
}
