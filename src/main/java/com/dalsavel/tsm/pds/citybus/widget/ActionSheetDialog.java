package com.dalsavel.tsm.pds.citybus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;

/**
 * A sheet of choices at the bottom of the screen, with a cancel button below them.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;
    private View cancel;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.citybus_action_sheet, null);
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        items = (LinearLayout) view.findViewById(R.id.citybus_sheet_items);
        cancel = view.findViewById(R.id.bt_calloff);
        dialog = new Dialog(context, R.style.custom_progress);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
        setOnClickListener(null);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        final int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(name);
        item.setTextSize(17);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                dialog.dismiss();
            }
        });
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** The cancel button runs the listener (if any) and closes the sheet; back and a tap outside run it too. */
    public void setOnClickListener(final View.OnClickListener listener) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onClick(cancel);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
