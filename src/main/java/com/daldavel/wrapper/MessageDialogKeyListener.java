package com.daldavel.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Used by MessageDialog so only its OK button, which also sets selectedPopupBtn, can close it.
 */
class MessageDialogKeyListener implements DialogInterface.OnKeyListener {
    final MessageDialog outer;

    MessageDialogKeyListener(MessageDialog outer)
    {
        this.outer = outer;
    }

    // Consume every key so the dialog can only be closed with the button
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
