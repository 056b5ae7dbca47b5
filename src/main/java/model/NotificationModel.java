/*
 * A bean for a page of notifications: total and unread counts, the NotificationItem list, a parent
 * marker and the date range, with a getter and setter for each field.
 */
package model;

import java.util.ArrayList;

public class NotificationModel {
    /**
     * The counts default to 0 and the list to null until set. Nothing here keeps the counts in
     * line with the list size.
     */
    private int totalCount;
    private int unreadCount;
    private ArrayList<NotificationItem> items;
    private String isParent;
    private String startDate;
    private String endDate;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public ArrayList<NotificationItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<NotificationItem> items) {
        this.items = items;
    }

    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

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
}
