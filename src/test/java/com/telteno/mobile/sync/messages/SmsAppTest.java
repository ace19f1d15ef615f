/*
 * Robolectric tests for ChangeDefaultSmsAppActivity. Started with the action "actDefault", it must
 * start the system's role request and return that request's answer as its own result. Started with
 * an SMS compose intent, it must finish at once.
 */
package com.telteno.mobile.sync.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.net.Uri;

import com.telteno.mobile.sync.SyncApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
@Config(application = SyncApplication.class)
public class SmsAppTest {

    @Test
    public void takingTheRoleWithoutAnyDefaultAsksRoleManagerAndPassesTheAnswerOn() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDefaultSmsAppActivity.class);
        // The intent names the activity class explicitly, so the action string alone decides which
        // path the activity takes.
        intent.setAction("actDefault");
        // setup() runs create, start and resume, so whatever the activity starts in those
        // callbacks is already recorded by its shadow when the next line reads it.
        final ActivityController<ChangeDefaultSmsAppActivity> controller =
                Robolectric.buildActivity(ChangeDefaultSmsAppActivity.class, intent).setup();
        final ShadowActivity shadow = shadowOf(controller.get());
        final ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Only the action is checked, which role the request names is not.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.getAction());

        // receiveResult feeds RESULT_OK into the activity's onActivityResult as though the user
        // had accepted the request; the activity must then finish with that same code.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void composeRequestsCloseTheActivity() {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"));
        intent.setClass(RuntimeEnvironment.getApplication(), ChangeDefaultSmsAppActivity.class);
        // The activity must already be finishing when setup() returns.
        assertTrue(Robolectric.buildActivity(ChangeDefaultSmsAppActivity.class, intent).setup().get().isFinishing());
    }
}
