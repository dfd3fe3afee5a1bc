/*
 * Holds a device upgrade's progress and status as two ints, with plain accessors and a toString
 * showing both.
 */
package com.videogo.openapi.bean.resp;

public class EZDeviceUpgradeStatus {

    private int upgradeProgress;

    private int upgradeStatus;

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    @Override
    public String toString() {
        return "EZDeviceUpgradeStatus{" +
                "upgradeProgress=" + upgradeProgress +
                ", upgradeStatus=" + upgradeStatus +
                '}';
    }
}
