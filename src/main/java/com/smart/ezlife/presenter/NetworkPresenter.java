/*
 * Contract for a Wi-Fi check screen: detect a 5 GHz network, show an abnormal-network dialog, and
 * receive pause and destroy events.
 */
package com.smart.ezlife.presenter;

public interface NetworkPresenter {

    public abstract void checkWifi5GHz();

    public abstract void showMessage(String title, String message, String button);

    public abstract void showAbnormalDialog();

    public abstract void onPause();

    public abstract void onDestroy();

}
