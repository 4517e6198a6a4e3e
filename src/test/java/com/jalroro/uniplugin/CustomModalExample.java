package com.jalroro.uniplugin;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the uni-app host's part under Robolectric, which stands in for Android.
 * Input comes as system properties: option (the JavaScript call's JSON), context (activity or
 * application), type (text to type into the input) and tap (confirm, cancel, back or none).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomModalExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(CustomModalExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads behind; the JVM would not end by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // The page the JavaScript runs in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The host: creates the module, hands it the page's instance and calls it from JavaScript.
        CustomModal module = new CustomModal();
        boolean onApplication = "application".equals(System.getProperty("context"));
        module.mWXSDKInstance = new WXSDKInstance(onApplication ? activity.getApplicationContext() : activity);
        module.showModal(JSON.parseObject(System.getProperty("option", "{}")),
                data -> System.out.println("callback: " + JSON.toJSONString(data)));

        // The user: types into the input, then taps a button of the dialog on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            String typed = System.getProperty("type");
            if (typed != null) {
                ((EditText) dialog.findViewById(R.id.custom_modal_edit_content)).setText(typed);
            }
            String tap = System.getProperty("tap", "none");
            if (tap.equals("confirm")) {
                dialog.findViewById(R.id.custom_modal_confirm).performClick();
            } else if (tap.equals("cancel")) {
                dialog.findViewById(R.id.custom_modal_cancel).performClick();
            } else if (tap.equals("back")) {
                dialog.onBackPressed();
            }
            ShadowLooper.idleMainLooper();
        }

        // The host, when the page goes away.
        System.out.println("dialog showing before destroy: " + (dialog != null && dialog.isShowing()));
        module.destroy();
        ShadowLooper.idleMainLooper();
        System.out.println("dialog showing after destroy: " + (dialog != null && dialog.isShowing()));
    }
}
