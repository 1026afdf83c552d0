/*
 * Callback for a dialog button click, handed the dialog that owns the button.
 */
package com.jalverex.common.dialog;

import android.app.Dialog;

public interface DialogClickListener
{
    void onClick(final Dialog dialog);
}
