/*
 * Holds one device's name, id and last status as strings. All three are passed to the constructor,
 * and each can be read or replaced through its own getter and setter.
 */
package com.app.grayhats.beanlist;

public class PerticularSwitch {
    private String sDeviceName;

    public String getsDeviceName() {
        return sDeviceName;
    }

    public void setsDeviceName(String sDeviceName) {
        this.sDeviceName = sDeviceName;
    }

    public String getsDeviceID() {
        return sDeviceID;
    }

    public void setsDeviceID(String sDeviceID) {
        this.sDeviceID = sDeviceID;
    }

    public String getsLastStatus() {
        return sLastStatus;
    }

    public void setsLastStatus(String sLastStatus) {
        this.sLastStatus = sLastStatus;
    }

    public PerticularSwitch(String sDeviceName, String sDeviceID, String sLastStatus) {
        this.sDeviceName = sDeviceName;
        this.sDeviceID = sDeviceID;
        this.sLastStatus = sLastStatus;
    }

    /**
     * Declared after the constructor and accessors that use them; Java lets methods refer to
     * fields declared anywhere in the class.
     */
    private String sDeviceID;
    private String sLastStatus;

}
