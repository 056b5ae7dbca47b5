/*
 * A bean for one notification message, with a getter and setter for each field. Apart from the
 * read flag, every value, including the date and the auto-submit marker, is stored as a string. It
 * holds no logic, so each value keeps whatever format the caller set.
 */
package model;

public class NotificationItem {
    private String messageId;
    private String isAutoSubmit;
    private String subject;
    private String subjectColor;
    private String body;
    private String messageDate;
    /**
     * A primitive boolean, so it is false until set.
     */
    private boolean read;
    private String importance;
    private String notificationType;
    private String from;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getIsAutoSubmit() {
        return isAutoSubmit;
    }

    public void setIsAutoSubmit(String isAutoSubmit) {
        this.isAutoSubmit = isAutoSubmit;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectColor() {
        return subjectColor;
    }

    public void setSubjectColor(String subjectColor) {
        this.subjectColor = subjectColor;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returned as stored, since no parsing or formatting happens here.
     */
    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
