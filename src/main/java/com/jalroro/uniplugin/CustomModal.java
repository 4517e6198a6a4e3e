/*
 * A uni-app module that shows a modal dialog from script and reports the outcome. showModal reads
 * the option JSON over built-in defaults and checks the colours up front, then fills an inflated
 * layout and wraps it in an AlertDialog. Each path answers through the callback with a JSON
 * result: an error flag, a cancel answer, or a confirm answer that may carry the typed text. After
 * showing a dialog, showModal hands it to tracking, which keeps it in activeDialog until it
 * closes, so destroy can dismiss one still on screen.
 */
package com.jalroro.uniplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class CustomModal extends UniModule {

    /**
     * The most recently shown dialog. It is null before the first showModal and again after that
     * dialog is dismissed, and destroy is the only method that reads it.
     */
    private Dialog activeDialog = null;

    @UniJSMethod(uiThread = true)
    public void showModal(JSONObject option, UniJSCallback callback) {
        // Only an Activity context goes on. Any other context falls to the else branch, which logs
        // the problem and reports it through the callback without building a dialog.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            boolean showCancel = true;
            boolean maskClick = true;
            // These defaults apply when option is null or a key is absent, so an empty option
            // gives a dialog with no title or message and both buttons shown.
            String title = "", content = "", placeholderText = "",
                    cancelText = "取消", confirmText = "确定",
                    confirmColor = "#576B95", cancelColor = "#000000";
            boolean editable = false;

            if (option != null) {
                try {
                    // A key whose value is JSON null yields a null title here, and
                    // TextUtils.isEmpty below treats null as empty, so the title view is simply
                    // hidden.
                    title = option.containsKey("title") ? option.getString("title") : "";
                    content = option.containsKey("content") ? option.getString("content") : "";
                    showCancel = option.containsKey("showCancel") ? option.getBoolean("showCancel") : true;
                    maskClick = option.containsKey("maskClick") ? option.getBoolean("maskClick") : true;
                    editable = option.containsKey("editable") ? option.getBoolean("editable") : false;
                    placeholderText = option.containsKey("placeholderText") ? option.getString("placeholderText") : "";
                    confirmText = option.containsKey("confirmText") ? option.getString("confirmText") : "确定";
                    cancelText = option.containsKey("cancelText") ? option.getString("cancelText") : "取消";
                    confirmColor = option.containsKey("confirmColor") ? option.getString("confirmColor") : "#576B95";
                    cancelColor = option.containsKey("cancelColor") ? option.getString("cancelColor") : "#000000";
                    // Color.parseColor throws on a colour it cannot read; parsing here reports that
                    // through the catch instead of crashing when the buttons are coloured below.
                    Color.parseColor(confirmColor);
                    // The cancel colour is checked only when the button will be shown. With
                    // showCancel false, a cancelColor that cannot be parsed is ignored, and the
                    // dialog still opens.
                    if (showCancel) {
                        Color.parseColor(cancelColor);
                    }
                } catch (Exception ex) {
                    // The error result carries errMsg and error true. The return below leaves
                    // before any dialog exists, so the callback runs once on this path.
                    if (callback != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("errMsg", "[CustomModal] confirm param parse error " + ex.getMessage());
                        ret.put("error", true);
                        callback.invoke(ret);
                    }
                    WXLogUtils.e("[CustomModal] confirm param parse error ", ex);
                    return;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext());
            // The view is inflated with no parent and attached to the dialog later by
            // builder.setView.
            LinearLayout view = (LinearLayout) LayoutInflater.from(mWXSDKInstance.getContext()).inflate(R.layout.custom_modal, null);

            Button cancel = view.findViewById(R.id.custom_modal_cancel);
            Button confirm = view.findViewById(R.id.custom_modal_confirm);
            TextView titleTextView = view.findViewById(R.id.custom_modal_title);
            TextView contentTextView = view.findViewById(R.id.custom_modal_message);
            View line = view.findViewById(R.id.custom_modal_line);
            LinearLayout edit = view.findViewById(R.id.custom_modal_edit);
            EditText editText = view.findViewById(R.id.custom_modal_edit_content);

            // The divider line is hidden together with the cancel button, so only the confirm
            // button is left.
            if (!showCancel) {
                // 不显示取消按钮
                cancel.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                cancel.setText(cancelText);
                cancel.setTextColor(Color.parseColor(cancelColor));
            }

            if (TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
            }

            // In edit mode the message text is always hidden, even when content is set. For
            // example, editable true with content "abc" shows the input field with placeholderText
            // as its hint instead.
            if (TextUtils.isEmpty(content) || editable) {
                contentTextView.setVisibility(View.GONE);
            } else {
                contentTextView.setText(content);
            }

            // This branch only makes the edit container visible and never hides it, so when
            // editable is false its visibility comes from the layout.
            if (editable) {
                edit.setVisibility(View.VISIBLE);
                editText.setHint(placeholderText);
            }

            confirm.setText(confirmText);
            confirm.setTextColor(Color.parseColor(confirmColor));

            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // maskClick only controls touches outside the dialog. setCancelable is never called,
            // so the dialog stays cancelable and the back key still cancels it.
            dialog.setCanceledOnTouchOutside(maskClick);
            // The cancel button, a touch outside (when maskClick allows it) and the back key all
            // cancel the dialog, which closes it and gives the caller the cancel answer.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (callback != null) {
                        JSONObject ret = new JSONObject();
                        ret.put("errMsg", "showModal:ok");
                        ret.put("cancel", true);
                        ret.put("confirm", false);
                        callback.invoke(ret);
                    }
                }
            });
            dialog.show();

            // The cancel button is GONE when showCancel is false, so it gets no listener. Only
            // confirm, a touch outside when maskClick allows it, or the back key closes the dialog.
            if(showCancel) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }

            // The lambda-style listener below needs an effectively final value, and editable is
            // reassigned while the option is parsed.
            boolean finalEditable = editable;
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        JSONObject ret = new JSONObject();
                        if (finalEditable) {
                            ret.put("content", editText.getText().toString());
                        }
                        ret.put("errMsg", "showModal:ok");
                        ret.put("cancel", false);
                        ret.put("confirm", true);
                        callback.invoke(ret);
                    }
                    // dismiss does not fire the cancel listener, so a confirm press gives the
                    // callback exactly one answer, with confirm true. The dismiss listener set in
                    // tracking then clears activeDialog.
                    dialog.dismiss();
                }
            });

            // The reference to any earlier dialog is replaced here without that dialog being
            // closed.
            tracking(dialog);
        } else {
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put("errMsg", "[CustomModal] when call confirm mWXSDKInstance.getContext() must instanceof Activity");
                ret.put("error", true);
                callback.invoke(ret);
            }
            WXLogUtils.e("[CustomModal] when call confirm mWXSDKInstance.getContext() must instanceof Activity");
        }
    }

    /**
     * Remembers the shown dialog so destroy() can close it. The dismiss listener clears the
     * reference once that dialog closes, unless a newer dialog has taken its place.
     */
    private void tracking(Dialog dialog){
        activeDialog = dialog;
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog){
                if (activeDialog == dialog) {
                    activeDialog = null;
                }
            }
        });
    }

    /**
     * The dialog is closed with dismiss rather than cancel, so the script gets no cancel answer
     * when the module is destroyed. The isShowing check skips a dialog that is already closed.
     */
    public void destroy() {
        if ((activeDialog != null) && (activeDialog.isShowing())){
            activeDialog.dismiss();
        }
    }
}
