/*
 * Reports whether an asynchronous data load succeeded or failed.
 */
package com.green.holder;

public interface IHolderDataCallback {

    void onDataObtained();
    void onDataError();
}
