/*
 * Collects an optional title, content string resources and button definitions, then inflates them
 * into a non-cancelable Dialog themed with dialogTheme. build fills the material layout and sets
 * only the texts that were supplied. It wires each configured button to its DialogClickListener
 * and hides the secondary action when none is set. buildProgress uses the same theme for the
 * loading layout and applies only the content text. Setters return the builder so calls can be
 * chained before either build method.
 */
package com.jalverex.common.dialog.material;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalverex.common.R;

public class MaterialDialogBuilder
{

    private Integer titleRes;
    private Integer contentRes;
    private MaterialDialogButton primaryButton;
    private MaterialDialogButton secondaryButton;

    public Dialog build(final Context context)
    {
        final Dialog dialog = new Dialog(context, R.style.dialogTheme);
        dialog.setContentView(R.layout.dialog_material);
        // Back presses and outside touches cannot close the dialog, so it stays open until code
        // dismisses it, for example from a button listener.
        dialog.setCancelable(false);
        if (titleRes != null)
        {
            final TextView title = dialog.findViewById(R.id.dialog_material_title);
            title.setText(titleRes);
        }
        if (contentRes != null)
        {
            final TextView content = dialog.findViewById(R.id.dialog_material_content);
            content.setText(contentRes);
        }
        if (primaryButton != null)
        {
            final TextView primaryTextView = dialog.findViewById(R.id.dialog_material_primary_action);
            primaryTextView.setText(primaryButton.getText());
            // The click reads the primaryButton field when it fires, not at build time, and does
            // not dismiss the dialog itself; the listener decides that.
            primaryTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    primaryButton.getListener().onClick(dialog);
                }
            });
        }

        if (secondaryButton != null)
        {
            final TextView secondaryTextView = dialog.findViewById(R.id.dialog_material_secondary_action);
            secondaryTextView.setText(secondaryButton.getText());
            secondaryTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    secondaryButton.getListener().onClick(dialog);
                }
            });
        }
        else
        {
            final TextView secondaryTextView = dialog.findViewById(R.id.dialog_material_secondary_action);
            secondaryTextView.setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * show a loading dialog with optional text
     */
    public Dialog buildProgress(final Context context)
    {
        final Dialog dialog = new Dialog(context, R.style.dialogTheme);
        dialog.setContentView(R.layout.dialog_loading_material);
        dialog.setCancelable(false);
        if (contentRes != null)
        {
            final TextView content = dialog.findViewById(R.id.dialog_material_content);
            content.setText(contentRes);
        }
        return dialog;
    }


    public MaterialDialogBuilder setTitleRes(final Integer titleRes)
    {
        this.titleRes = titleRes;
        return this;
    }

    public MaterialDialogBuilder setContentRes(final Integer contentRes)
    {
        this.contentRes = contentRes;
        return this;
    }

    public MaterialDialogBuilder setPrimaryButton(final MaterialDialogButton primaryButton)
    {
        this.primaryButton = primaryButton;
        return this;
    }
}
