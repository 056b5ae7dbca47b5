/*
 * Holds a group's name, id and a boxed selection flag, and isSelected returns null until
 * setSelected is called.
 */
package com.excel.oupi.subjectperformance;

public class UserGroup {

    String name;
    int groupId;
    Boolean selected;

    public String getName() {
        return name;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Boolean isSelected() {
        return selected;
    }
}
