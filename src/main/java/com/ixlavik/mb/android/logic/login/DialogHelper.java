/*
 * Builds and shows a modal two-button confirm dialog. Its style, layout, view ids and button
 * labels are all looked up by name through ResourceUtil in the host activity's package. Back
 * presses and outside taps are disabled, so the user leaves through the buttons. Each button
 * dismisses the dialog first and then reports to the listener: confirm as onSuccess, cancel as
 * onFailure.
 */
package com.ixlavik.mb.android.logic.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.utils.ResourceUtil;

public final class DialogHelper {

    /**
     * 默认双按钮的对话框
     *
     * @param content： 对话框显示的文案
     * @param callBackListener：对文案点击【确定】或【取消】按钮时的回调监听
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showConfirmDialog(final Activity activity, final String content, final CallBackListerner callBackListener) {

        // Every resource here is resolved by name at runtime, so the host app must ship a style,
        // layout, ids and strings with exactly these names.
        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceUtil.getResourceId(activity.getPackageName(),
                "style", "IxlavikDialog")).create();
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel paths off, closing the dialog goes through the two buttons, and each
        // button triggers exactly one listener call.
        dialog.setCancelable(false);
        View view = View.inflate(activity, ResourceUtil.getResourceId(activity.getPackageName(),
                "layout", "ixlavik_normal_dialog"), null);
        dialog.setView(view);

        TextView tv_content = (TextView) view.findViewById(ResourceUtil.getResourceId(activity.getPackageName(),
                "id", "tv_content"));
        Button btn_yes = (Button) view.findViewById(ResourceUtil.getResourceId(activity.getPackageName(), "id", "btn_yes"));
        Button btn_no = (Button) view.findViewById(ResourceUtil.getResourceId(activity.getPackageName(), "id", "btn_no"));
        btn_yes.setText(activity.getString(ResourceUtil.getResourceId(activity.getPackageName(), "string",
                "idreamskysdk_confirm")));
        btn_no.setText(activity.getString(ResourceUtil.getResourceId(activity.getPackageName(), "string",
                "idreamskysdk_cancel")));
        tv_content.setText(content);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismissing before the callback means the dialog is already gone when the
                // listener runs, so the listener can show another dialog or finish the activity.
                dialog.dismiss();

                // Confirm carries a null payload, so the listener learns only which button was
                // pressed.
                callBackListener.onSuccess(null);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();

                // Cancel passes a null ErrCode, so a listener shared with real failures must not
                // dereference the code here.
                callBackListener.onFailure(null);
            }
        });

        dialog.show();
    }

}
