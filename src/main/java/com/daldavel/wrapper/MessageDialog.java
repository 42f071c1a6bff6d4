/*
 * When run, shows an alert on WrapperUserDefined.activity with the title and message fixed at
 * construction.
 */
package com.daldavel.wrapper;

import android.app.AlertDialog;

class MessageDialog implements Runnable {

    private final String titleStr;
    private final String messageStr;

    MessageDialog(String title, String message) 
    {
        titleStr = title;
        messageStr = message;
    }

    public void run() {
        AlertDialog.Builder resultDialog = new AlertDialog.Builder(WrapperUserDefined.activity);
        resultDialog.setTitle(this.titleStr);
        resultDialog.setMessage(this.messageStr);
        // The button is the only way out, because the key listener below consumes every key, Back
        // included.
        resultDialog.setPositiveButton("OK", new MessageDialogOkListener(this));
        resultDialog.setOnKeyListener(new MessageDialogKeyListener(this));
        resultDialog.create();
        resultDialog.show();
    }
}
