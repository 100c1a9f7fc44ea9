/*
 * Callback that receives the text a dialog's user confirmed.
 */
package com.smart.ezlife.dialog;

public interface ConfirmListener {
    void onConfirm(String text);
}
