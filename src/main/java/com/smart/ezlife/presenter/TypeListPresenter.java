/*
 * Contract for refreshing the cached list of device types.
 */
package com.smart.ezlife.presenter;

public interface TypeListPresenter {

    public abstract void initialize();

    public abstract void loadTypeList();

}
