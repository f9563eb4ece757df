/*
 * Binds through FaceBookPlugin on a Robolectric activity. bind() starts the bind, answers the
 * login screen that opens through StandInDevice.answerOpenedScreen, and hands the request code,
 * result code and data back to the plugin's onActivityResult. The static FacebookUser fields
 * decide what that login returns. tearDown resets the answer to SUCCESS because static state stays
 * in place for the next test.
 */
package com.ixlavik.mb.android.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.device.StandInDevice;
import standin.facebook.FacebookUser;

/** Facebook bind through FaceBookPlugin, as PluginManager reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FaceBookPluginTest {
    private Activity activity;
    /**
     * A String[] on success or an ErrCode on failure, written by the bind listener.
     */
    private Object answer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin is initialized with the activity before bind uses it.
        FaceBookPlugin.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        FacebookUser.answer = FacebookUser.Answer.SUCCESS;
    }

    private void bind() throws Exception {
        FaceBookPlugin.getInstance().bind(activity, new CallBackListerner<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer = data;
            }

            @Override
            public void onFailure(ErrCode errCode) {
                answer = errCode;
            }
        });
        // The answered screen carries the request code the plugin used when it opened it, which is
        // what lets onActivityResult match the result.
        StandInDevice.ScreenResult screen = StandInDevice.answerOpenedScreen(activity);
        FaceBookPlugin.getInstance().onActivityResult(activity, screen.requestCode, screen.resultCode, screen.data);
    }

    @Test
    public void bindAnswersTheUserIdAndToken() throws Exception {
        FacebookUser.userId = "100004242";
        FacebookUser.token = "EAAtoken4242";
        bind();
        // On success the answer is the user id followed by the token.
        assertArrayEquals(new String[]{"100004242", "EAAtoken4242"}, (String[]) answer);
    }

    @Test
    public void cancelledLoginAnswersBindCancel() throws Exception {
        FacebookUser.answer = FacebookUser.Answer.CANCEL;
        bind();
        assertEquals(ErrCode.BIND_FACEBOOK_CANCLE, answer);
    }
}
