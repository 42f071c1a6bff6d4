/*
 * Dismisses a MessageDialog when its OK button is pressed, then sets the shared field
 * WrapperUserDefined.selectedPopupBtn to 0.
 */
package com.daldavel.wrapper;

import android.content.DialogInterface;

class MessageDialogOkListener implements DialogInterface.OnClickListener {
    final MessageDialog outer;

    MessageDialogOkListener(MessageDialog outer)
    {
       this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        WrapperUserDefined.selectedPopupBtn = 0;
    }
}
