/*
 * A bean for a usage report over a date range: the total time spent as a string and the per-device
 * UsageReportItem list that UsageReportAdapter shows.
 */
package model;

import java.util.ArrayList;

public class UsageReportData {
    private String startDate;
    private String endDate;
    private String totalTimeSpent;
    private ArrayList<UsageReportItem> reports;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTotalTimeSpent() {
        return totalTimeSpent;
    }

    public void setTotalTimeSpent(String totalTimeSpent) {
        this.totalTimeSpent = totalTimeSpent;
    }

    /**
     * Null until set, and an adapter given this list calls size on it.
     */
    public ArrayList<UsageReportItem> getReports() {
        return reports;
    }

    public void setReports(ArrayList<UsageReportItem> reports) {
        this.reports = reports;
    }
}
