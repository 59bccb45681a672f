/*
 * Builds a full-width dialog at the bottom of the screen that lists text items above a cancel
 * button. builder() inflates the layout and creates the Dialog, so it must run before
 * setCancelable, setCanceledOnTouchOutside or show; addSheetItem only appends to a list. show()
 * turns that list into TextViews and then shows the dialog. Tapping an item calls its listener
 * with the item's 1-based position and dismisses the dialog.
 */
package com.dalteza.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalteza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS底部弹出的选择框
 * 用法：new ActionSheetDialog(context).builder().addSheetItem(...).show();
 *
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * Items wait here until show() turns them into views; the list is never cleared, so a later
     * show() lists them all again.
     */
    private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.actionsheet_layout, null);
        // 宽度撑满屏幕
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned further down in builder(), and a click can only arrive after
                // that.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity plus MATCH_PARENT width puts the window along the lower edge of the
        // screen at full width, with a height that fits the items.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        // Needs builder() first, because dialog is null until then.
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param strItem  条目名称
     * @param color    条目字体颜色
     * @param listener 点击回调
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /** 生成条目，条目序号从1开始 */
    private void setSheetItems() {
        // Clearing first keeps a repeated show() from adding each item twice.
        lLayout_content.removeAllViews();
        int size = sheetItemList.size();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 条目太多时限制高度为半屏，可滚动
        if (size >= 7) {
            // The cast requires the ScrollView's parent to be a LinearLayout; for example, on a
            // 1920-pixel-high screen, seven or more items get a 960-pixel scroll area.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
            params.height = dm.heightPixels / 2;
            sLayout_content.setLayoutParams(params);
        }
        // 45 dp converted to pixels for this screen, for example 90 px at a density of 2.0.
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);
        for (int i = 1; i <= size; i++) {
            // i is copied to a final local because the click listener captures it; for the third
            // item i is 3, so the listener reports which = 3.
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // The enum holds a hex colour string that is parsed on every build; Blue gives
            // #037BFF.
            textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
            textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    sheetItem.itemClickListener.onClick(index, sheetItem.name);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which, String itemName);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
