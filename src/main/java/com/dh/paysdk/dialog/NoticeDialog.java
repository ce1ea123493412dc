/*
 * Title-less dialog built from a layout resource. Its setters look each view up by resource name
 * on every call, then fill in the view's text or click handler.
 */
package com.dh.paysdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dh.compat.CompatResourceUtils;

/**
 * 两个按钮的提示对话框（布局 dh_dialog_notice）
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(Activity activity, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CompatResourceUtils.getLayout("dh_dialog_notice", activity));
        // When false, the back key does not cancel the dialog.
        setCancelable(cancelable);
    }

    public void setTitle(String title) {
        // text() resolves the name through CompatResourceUtils; a name that is absent from the
        // layout gives a null view, and setText then throws.
        text("dialog_twobtn_title").setText(title);
    }

    public void setContent(String content) {
        text("dialog_twobtn_content").setText(content);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        text("dialog_btn01").setText(text);
        text("dialog_btn01").setOnClickListener(listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        text("dialog_btn02").setText(text);
        text("dialog_btn02").setOnClickListener(listener);
    }

    public void closeDialog() {
        dismiss();
    }

    private TextView text(String id) {
        return (TextView) findViewById(CompatResourceUtils.getId(id, getContext()));
    }
}
