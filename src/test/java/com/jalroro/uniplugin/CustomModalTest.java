/*
 * Tests a uni-app modal module under Robolectric. Each test builds a real activity, gives the
 * module a page instance on it, calls showModal with JSON options, then drives the dialog by taps,
 * the back key or destroy. Every callback payload lands in a shared list, so a test reads the
 * answers in the order the module sent them. The show helper returns whichever dialog is latest.
 * The tap helper idles the main looper so work posted by a click runs before the asserts. Together
 * the tests check defaults, given texts and colors, text input, bad options, a non-activity
 * context and closing on destroy.
 */
package com.jalroro.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomModalTest {

    /**
     * Collects every payload the module passes to the callback, in order; tests read index 0 for
     * the first answer and index 1 for a second call's answer.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity activity;
    private CustomModal module;

    /**
     * JUnit runs this before each test, so every test starts with a fresh activity, a fresh module
     * and an empty answer list.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new CustomModal();
        // The module reaches the page only through this public field, which the host would set;
        // here it points at a live activity.
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /**
     * Returns the latest dialog Robolectric saw, which is null when the call showed none; the
     * error tests rely on that null.
     */
    private Dialog show(String option) {
        // The cast holds only if the module passes a JSONObject to the callback; anything else
        // fails the test with a ClassCastException.
        module.showModal(JSON.parseObject(option), data -> answers.add((JSONObject) data));
        return ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles the main looper so that anything the click posted, such as the dismiss and the
        // callback, has run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    // Confirm or cancel.

    @Test
    public void confirmWithDefaultsCallsBackConfirmAndCloses() {
        Dialog dialog = show("{\"content\":\"Go on?\"}");
        Button confirm = dialog.findViewById(R.id.custom_modal_confirm);
        Button cancel = dialog.findViewById(R.id.custom_modal_cancel);
        assertEquals("确定", confirm.getText().toString());
        assertEquals(Color.parseColor("#576B95"), confirm.getCurrentTextColor());
        assertEquals("取消", cancel.getText().toString());
        assertEquals(Color.BLACK, cancel.getCurrentTextColor());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_modal_title).getVisibility());
        assertEquals("Go on?", ((TextView) dialog.findViewById(R.id.custom_modal_message)).getText().toString());
        // With no maskClick option given, a touch outside the dialog may close it.
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());

        tap(dialog, R.id.custom_modal_confirm);

        assertEquals(1, answers.size());
        assertEquals("showModal:ok", answers.get(0).getString("errMsg"));
        assertTrue(answers.get(0).getBoolean("confirm"));
        assertFalse(answers.get(0).getBoolean("cancel"));
        // Without editable, the confirm answer carries no content key at all.
        assertFalse(answers.get(0).containsKey("content"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelWithGivenTextsCallsBackCancelAndCloses() {
        Dialog dialog = show("{\"title\":\"Delete\",\"cancelText\":\"No\",\"cancelColor\":\"#FF0000\","
                + "\"confirmText\":\"Yes\",\"confirmColor\":\"#00FF00\"}");
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.custom_modal_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_modal_message).getVisibility());
        Button cancel = dialog.findViewById(R.id.custom_modal_cancel);
        assertEquals("No", cancel.getText().toString());
        assertEquals(Color.RED, cancel.getCurrentTextColor());
        assertEquals(Color.GREEN, ((Button) dialog.findViewById(R.id.custom_modal_confirm)).getCurrentTextColor());

        tap(dialog, R.id.custom_modal_cancel);

        assertEquals(1, answers.size());
        assertEquals("showModal:ok", answers.get(0).getString("errMsg"));
        assertTrue(answers.get(0).getBoolean("cancel"));
        assertFalse(answers.get(0).getBoolean("confirm"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutCancelOnlyConfirmAnswersAndOutsideTouchCanBeBarred() {
        Dialog dialog = show("{\"content\":\"Must answer\",\"showCancel\":false,\"maskClick\":false}");
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_modal_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_modal_line).getVisibility());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // performClick runs on a view even when it is gone, so the asserts check that the hidden
        // cancel button gives no answer and leaves the dialog open.
        tap(dialog, R.id.custom_modal_cancel);
        assertTrue(answers.isEmpty());
        assertTrue(dialog.isShowing());

        tap(dialog, R.id.custom_modal_confirm);
        assertTrue(answers.get(0).getBoolean("confirm"));
    }

    @Test
    public void backKeyCallsBackCancelAndCloses() {
        Dialog dialog = show("{\"showCancel\":false}");
        // The back key still answers cancel, even though showCancel false hides the cancel button.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(answers.get(0).getBoolean("cancel"));
        assertFalse(answers.get(0).getBoolean("confirm"));
    }

    // Ask for text.

    @Test
    public void editableShowsInputInPlaceOfMessageAndReturnsTypedText() {
        Dialog dialog = show("{\"content\":\"hidden\",\"editable\":true,\"placeholderText\":\"your name\"}");
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_modal_message).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_modal_edit).getVisibility());
        EditText input = dialog.findViewById(R.id.custom_modal_edit_content);
        assertEquals("your name", input.getHint().toString());

        input.setText("Ann");
        tap(dialog, R.id.custom_modal_confirm);

        assertEquals("Ann", answers.get(0).getString("content"));
        assertTrue(answers.get(0).getBoolean("confirm"));
    }

    // Report a call that can't be served.

    @Test
    public void optionOfWrongKindCallsBackParseErrorAndShowsNothing() {
        // A string where a boolean is expected fails parsing. The callback gets error true, no
        // dialog shows, and an error goes out under the weex log tag.
        assertNull(show("{\"showCancel\":\"maybe\"}"));
        assertTrue(answers.get(0).getBoolean("error"));
        assertTrue(answers.get(0).getString("errMsg").startsWith("[CustomModal] confirm param parse error "));
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("weex").get(0).type);

        // A color string that cannot be parsed is reported the same way, and it arrives as the
        // second answer in the list.
        assertNull(show("{\"confirmColor\":\"blue-ish\"}"));
        assertTrue(answers.get(1).getBoolean("error"));
    }

    @Test
    public void contextThatIsNoActivityCallsBackErrorAndShowsNothing() {
        // An application context replaces the activity, so the module has no activity to attach a
        // dialog to.
        module.mWXSDKInstance = new WXSDKInstance(activity.getApplicationContext());
        assertNull(show("{}"));
        assertTrue(answers.get(0).getBoolean("error"));
        assertEquals("[CustomModal] when call confirm mWXSDKInstance.getContext() must instanceof Activity",
                answers.get(0).getString("errMsg"));
        // Only one line appears under the weex tag in this test, so the error is logged once.
        assertEquals(1, ShadowLog.getLogsForTag("weex").size());
    }

    // Close on destroy.

    @Test
    public void destroyClosesDialogStillShowing() {
        Dialog dialog = show("{}");
        assertTrue(dialog.isShowing());
        module.destroy();
        assertFalse(dialog.isShowing());
        // Closing the dialog on destroy sends no answer to the callback.
        assertTrue(answers.isEmpty());
    }
}
