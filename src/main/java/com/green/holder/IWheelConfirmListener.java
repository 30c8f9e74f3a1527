package com.green.holder;

/**
 * 取消 确定 回调接口
 */
public interface IWheelConfirmListener {

    /**
     * Called when the user dismisses without choosing.
     */
    void onCancel();

    /**
     * Called with the chosen value.
     */
    void onOk(String result);
}
