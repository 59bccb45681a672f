/*
 * A loading popup built on Dialog with the dialogTheme style. Each constructor stores the optional
 * message and listeners and then calls initializeView. That method inflates the layout, applies
 * the stored values and shows the dialog, so creating one displays it at once. The setShowMsg
 * overloads later replace the text, use a default loading message for 0 or null, and call show
 * again.
 */
package com.dalteza.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalteza.R;

/**
 * 自定义异步制作类似Loding显示提示框
 * 
 */
public class LoadingDialog extends Dialog {

    // loading提示语
    private String showMsg;
    /**
     * The message view from the inflated layout, assigned in initializeView, so it is set once any
     * constructor returns.
     */
    private TextView loadMsg;
    // 当提示框消失时候提供的消失监视器
    private DialogInterface.OnDismissListener mDismissListener;
    private DialogInterface.OnCancelListener mCanncelListener;
    
    // 当没有提供DismissListener和CancelListener并且提供了提示语
    public LoadingDialog(Context context, String showMsg) {
        super(context, R.style.dialogTheme);
        // These fields must be assigned before initializeView, which reads them only once; setting
        // them after the call would change nothing on screen.
        this.showMsg = showMsg;
        this.initializeView();
    }
    
    public LoadingDialog(Context context) {
        super(context, R.style.dialogTheme);
        this.initializeView();
    }

    // 提供提示语并设置Dismiss事件
    public LoadingDialog(Context context, DialogInterface.OnDismissListener mDismissListener, String showMsg) {
        super(context, R.style.dialogTheme);
        this.mDismissListener = mDismissListener;
        this.showMsg = showMsg;
        this.initializeView();
    } 
    
    // 提供提示语并设置Cannel和Dismiss事件
    public LoadingDialog(Context context, DialogInterface.OnDismissListener mDismissListener, DialogInterface.OnCancelListener mCanncelListener, String showMsg) {
        super(context, R.style.dialogTheme);
        this.mDismissListener = mDismissListener;
        this.mCanncelListener = mCanncelListener;
        this.showMsg = showMsg;
        this.initializeView();
    }

    /**
     * 初始化控件
     * */
    private void initializeView() {
        LayoutInflater inflater = getLayoutInflater();
        View mLoadingView = inflater.inflate(R.layout.loading_dialog_layout, null);
        loadMsg = (TextView) mLoadingView.findViewById(R.id.loadingdialog_msg_tv);
        if(showMsg != null) {
            loadMsg.setText(showMsg);
        }
        setContentView(mLoadingView);
        if (mCanncelListener != null) {
            setOnCancelListener(mCanncelListener);
        }
        if (mDismissListener != null) {
            setOnDismissListener(mDismissListener);
        }
        // Taps outside the dialog do not close it, but the back key still cancels it, which fires
        // mCanncelListener when one was given.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        show();
    }
    
    
    /**
     * 根据提供的Res资源 显示提示语
     * */
    public void setShowMsg(int resid) {
        // Resource id 0 is treated as no resource and routed to the String overload, which writes
        // the default loading text.
        if(resid == 0) {
            setShowMsg("努力加载中...");
        } else {
            loadMsg.setText(resid);
        }
        show();
    }
    /**
     * 根据提供的字符串显示提示语 
     * */
    public void setShowMsg(String msg) {
        if(msg == null) {
            msg = "努力加载中...";
        } 
        loadMsg.setText(msg);
        show();
    }
    /**
     * 返回提示语的文本视图
     * */
    public TextView getMsgTextView() {
        
        return loadMsg;
    }
}
