/*
 * Holds one schedule entry as three strings for group id, group name and time. The constructor
 * sets all three at once, and the matching getters and setters read or replace each one.
 */
package com.app.grayhats.beanlist;

public class BeanSchedule {
    String GroupId,GroupName,Time;

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public BeanSchedule(String groupId, String groupName, String time) {
        GroupId = groupId;
        GroupName = groupName;
        Time = time;
    }
}
