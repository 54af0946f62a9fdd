/*
 * Mutable holder for one device from the server's device list. GroupActionFragment creates it
 * empty, then fills it field by field with setters while parsing each JSON entry.
 */
package com.app.grayhats.beanlist;

public class BeanSwitches {
    String lastActive;
    String deviceId;
    /**
     * Boxed, so it is null until set. The device parser sets it to false only when last_active
     * reads Inactive in any letter case, and to true otherwise.
     */
    Boolean activeStatus;
    /**
     * Stays null unless the device is active and reports at least one active topic.
     */
    String topicName;
    String lastMessegeRecieved;
    String deviceName;

    public BeanSwitches() {
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Boolean getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(Boolean activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getLastMessegeRecieved() {
        return lastMessegeRecieved;
    }

    public void setLastMessegeRecieved(String lastMessegeRecieved) {
        this.lastMessegeRecieved = lastMessegeRecieved;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
