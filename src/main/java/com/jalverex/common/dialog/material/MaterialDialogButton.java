/*
 * Pairs a label string resource id with the listener that MaterialDialogBuilder calls, passing the
 * dialog, when the button is clicked.
 */
package com.jalverex.common.dialog.material;

import com.jalverex.common.dialog.DialogClickListener;

public class MaterialDialogButton
{

    private Integer text;

    private DialogClickListener listener;

    public MaterialDialogButton(final Integer text, final DialogClickListener listener)
    {
        this.text = text;
        this.listener = listener;
    }

    public Integer getText()
    {
        return text;
    }

    public DialogClickListener getListener()
    {
        return listener;
    }
}
