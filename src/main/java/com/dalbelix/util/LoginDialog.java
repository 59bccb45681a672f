/*
 * Shows a login prompt dialog when the application's login bean yields no usable user id. The
 * dialog's cancel view dismisses it, and its login view dismisses it and opens the login activity.
 * initDialog checks the id captured at construction, then builds and shows the dialog only when
 * that id fails the check. The other path is init, which builds the dialog up front, followed by
 * showDialogIfNoLogin, which re-reads the id and shows the dialog on each call. One of these paths
 * must have built the dialog before showDialogIfNoLogin or setCancelListener runs.
 */
package com.dalbelix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalteza.utils.TextUtil;

public class LoginDialog {
    private Dialog dialog;
    private Context context;
    /**
     * Captured at construction and refreshed only by showDialogIfNoLogin; initDialog uses the
     * constructor-time value.
     */
    private String id;
    private OnCancelListener cancelListener;

    public LoginDialog(Context context) {
        this.context = context;
        id = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
        Log.i("fistShop", "id=" + id);

    }

    private void show() {
        dialog.show();
    }

    /**
     * Returns true and builds nothing when the id passes TextUtil.isValidate, so getDialog stays
     * null on that path; otherwise it builds and shows the dialog and returns false.
     */
    public boolean initDialog() {
        boolean validate = true;
        if (!TextUtil.isValidate(id)) {
            validate = false;
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.login_dialog);
            dialog.setCanceledOnTouchOutside(true);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            setDefaultLoginListener();
            show();
        }
        return validate;
    }

    public void init() {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        setDefaultLoginListener();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Re-reads the id so that a login made after construction is seen; this needs init to have
     * built the dialog first.
     */
    public boolean showDialogIfNoLogin() {
        boolean validate = true;
        id = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
        if (!TextUtil.isValidate(id)) {
            show();
            validate = false;
        }
        return validate;
    }

    private void setDefaultLoginListener() {
        TextView tv_login = (TextView) dialog.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                Intent intent = new Intent(context, LogingActivity.class);
                // setFlags replaces any flags already on the intent with this single flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    public static interface OnCancelListener {
        void cancel();
    }

    /**
     * Replaces the cancel view's dismissing listener, so tapping cancel no longer closes the
     * dialog unless the supplied listener does so.
     */
    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LoginDialog.this.cancelListener.cancel();
            }
        });
    }
}
