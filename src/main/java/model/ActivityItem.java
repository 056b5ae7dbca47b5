/*
 * A plain holder for one activity's details, including ids, names, type, status, marks and dates,
 * all kept as strings in public fields.
 */
package model;

public class ActivityItem {
    public String activityOrder;
    public String activityId;
    public String activityName;
    public String activityType;
    public String chapterName;
    public String activityStatus;
    public String obtainedMarks;
    public String totalMarks;
    public String startDate;
    public String endDate;
    public String lessonName;
    public String contentType;
    public String isLateSubmitted;
}
