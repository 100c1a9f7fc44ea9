/*
 * Shows a full-screen, transparent dialog that wraps a ColorPickerView and reports the picked
 * color to an optional ColorSelectListener. Callers set the listener and then call showWithColor,
 * which stores the start color before the dialog is shown. The show listener passes that color to
 * the view. Back, cancel, root taps and outside taps all run the view's own dismiss, and only the
 * view's onDismissed callback closes the dialog.
 */
package com.smart.ezlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.smart.ezlife.R;
import com.smart.ezlife.device.model.ColorOperation;
import com.smart.framework.component.ColorPickerView;
import com.smart.framework.util.ColorUtil;

public class ColorPickerDialog extends Dialog
{
    private ColorPickerView colorPickerView;
    private ColorSelectListener colorListener;
    /**
     * Set by showWithColor before each show and read by onDialogShow, so the order of those two
     * steps matters.
     */
    private int selectedColor;

    public ColorPickerDialog(@NonNull Context context)
    {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A zero color gives the window a transparent background, so only the layout's own content
        // is drawn over the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sizes the window to the screen's full pixel width and height.
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        setContentView(R.layout.activity_color_picker);

        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        colorPickerView.setOnColorPickListener(new ColorPickerView.OnColorPickListener()
        {
            @Override
            public void onColorPicked(int color)
            {
                // The listener is optional; without one a pick still dismisses the view.
                if (colorListener != null)
                {
                    colorListener.onColorSelected(color);
                }
                // The dialog stays open here and closes only when the view calls onDismissed after
                // its own dismiss, run with the argument 800.
                colorPickerView.dismiss(800);
            }

            @Override
            public void onDismissed()
            {
                dismiss();
            }

            @Override
            public void onOutsideClick()
            {
                colorPickerView.dismiss();
            }
        });

        // A tap on the root layout outside the picker dismisses the view, the same as
        // onOutsideClick.
        findViewById(R.id.dialog_root).setOnClickListener(v->onRootClick(v));

        setOnShowListener(dialog->onDialogShow(dialog));

        setOnKeyListener((dialog, keyCode, event)-> onDialogKey(dialog,keyCode,event));

        setOnCancelListener(dialog->onDialogCancel(dialog));
    }

    private void onRootClick(View v)
    {
        colorPickerView.dismiss();
    }

    private void onDialogShow(DialogInterface dlg)
    {
        // The center color is set before show so the view opens on the stored color.
        colorPickerView.setColorCenter(selectedColor);
        colorPickerView.show();
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Only the key-down of back is consumed, so the view can run its dismiss instead of the
        // dialog closing at once; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            colorPickerView.dismiss();
            return true;
        }
        return false;
    }

    private void onDialogCancel(DialogInterface dlg)
    {
        colorPickerView.dismiss();
    }

    public void setColorListener(ColorSelectListener colorListener)
    {
        this.colorListener = colorListener;
    }

    public void showWithColor(ColorOperation op)
    {
        if (op.getValue() != null)
        {
            // The operation's value must be a float array of at least three items, read as hue,
            // saturation and value; any other type fails the cast.
            float[] values = (float[]) op.getValue();
            selectedColor = ColorUtil.hsvToColor(values[0], values[1], values[2]);
        }
        else
        {
            // With no value the start color is the int -1.
            selectedColor = -1;
        }
        super.show();
    }

    public interface ColorSelectListener
    {
        void onColorSelected(int color);
    }
}
