package com.ixlavik.mb.android.logic.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.listener.ShareCallBackLister;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.device.StandInDevice;
import standin.facebook.FacebookUser;
import standin.start.GameStart;

/** Facebook link and photo share and the app invite, from the scripts' events, with the user's answers. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    private Activity a;

    @Test
    public void shareAndInvite() throws Exception {
        a = GameStart.launch();
        String link = "https://example.org/cup";
        // A link with a quote opens a screen whose content names both, and under the answer then
        // in force the scripts get OnComplete.
        assertEquals("link " + link + " quote Play with me | Dist_FBShareLink_OnComplete",
                fire("SDK_FB_ShareLink", link, "Play with me"));
        // An empty link opens no screen, which fire reports as "-", and the scripts get OnFail.
        assertEquals("- | Dist_FBShareLink_OnFail", fire("SDK_FB_ShareLink", "", "Play with me"));

        // Writes a 4 by 3 PNG to disk; the photo share's content later reports that size as
        // "photos 4x3".
        File file = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        String shot = file.getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(shot);
        // While the Facebook app is not installed, the photo share answers FACEBOOK_UNINSTALL. A
        // null bitmap answers FACEBOOK_SHARE_FAIL even though the app is still missing.
        assertEquals(ErrCode.FACEBOOK_UNINSTALL, answer(l -> TalveTroSdk.faceBookSharePhoto(a, bitmap, l)));
        assertEquals(ErrCode.FACEBOOK_SHARE_FAIL, answer(l -> TalveTroSdk.faceBookSharePhoto(a, null, l)));
        // The flag is set before the device call, so that the call finds it set and installs the
        // app; the image event then succeeds.
        FacebookUser.appInstalled = true;
        StandInDevice.installFacebookAppIfSet();
        assertEquals("photos 4x3 | Dist_FBShareImage_OnComplete", fire("SDK_FB_ShareImage", shot));

        String app = "https://example.org/app";
        assertEquals("invite " + app + " preview https://example.org/p.png | Dist_FBAppInvite_OnComplete",
                fire("SDK_FB_AppInvite", app, "https://example.org/p.png"));
        // An empty app link and an empty preview open no screen, and the scripts get OnFail.
        assertEquals("- | Dist_FBAppInvite_OnFail", fire("SDK_FB_AppInvite", "", ""));

        // Under CANCEL and ERROR the screens still open with the same content, but the scripts get
        // OnCancel or OnFail. An empty preview shows as "preview " followed by a second space.
        FacebookUser.answer = FacebookUser.Answer.CANCEL;
        assertEquals("link " + link + " quote q | Dist_FBShareLink_OnCancel", fire("SDK_FB_ShareLink", link, "q"));
        assertEquals("invite " + app + " preview  | Dist_FBAppInvite_OnCancel", fire("SDK_FB_AppInvite", app, ""));
        FacebookUser.answer = FacebookUser.Answer.ERROR;
        assertEquals("link " + link + " quote q | Dist_FBShareLink_OnFail", fire("SDK_FB_ShareLink", link, "q"));
        assertEquals("invite " + app + " preview  | Dist_FBAppInvite_OnFail", fire("SDK_FB_AppInvite", app, ""));

        // after the game's activity finished, a share and an invite open from the activity that asks
        FacebookUser.answer = FacebookUser.Answer.SUCCESS;
        // With the game's activity finished, the share must open its screen from next. The device
        // answers that screen, and its result goes back through onActivityResult, which brings
        // "success" to the listener.
        a.finish();
        Host next = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals("success", answer(l -> {
            TalveTroSdk.faceBookShareLink(next, link, "again", l);
            StandInDevice.ScreenResult screen = StandInDevice.answerOpenedScreen(next);
            TalveTroSdk.onActivityResult(next, screen.requestCode, screen.resultCode, screen.data);
        }));
        // The invite opens a screen even with a null listener, so next counts two screens: one for
        // the share and one for the invite.
        TalveTroSdk.facebookAppInvite(next, app, "", null);
        assertEquals(2, next.opened);
    }

    /** An activity that counts the screens it opens. */
    public static final class Host extends Activity {
        /**
         * Android's shorter startActivityForResult overloads call this three-argument one, so
         * every screen opened for a result is counted here.
         */
        int opened;

        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            opened++;
            // Calling super keeps Robolectric recording the intent.
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /** The Facebook screen the event opened ("-" for none) and the share or invite answer the scripts then got. */
    private String fire(String name, String... params) throws Exception {
        EventPlugin.Call(name, params);
        ShadowActivity.IntentForResult opened = shadowOf(a).peekNextStartedActivityForResult();
        // Turns the event name into the job's prefix, for example "SDK_FB_ShareLink" into
        // "Dist_FBShareLink", which then gives "Dist_FBShareLink_OnComplete" and its fail and
        // cancel forms.
        String job = "Dist_FB" + name.substring("SDK_FB_".length());
        return (opened == null ? "-" : opened.intent.getStringExtra("content"))
                + " | " + until(a, job + "_OnComplete", job + "_OnFail", job + "_OnCancel").name;
    }

    /**
     * Lets the lambdas passed to answer throw checked exceptions.
     */
    private interface Share {
        void call(ShareCallBackLister listener) throws Exception;
    }

    /** What a share through TalveTroSdk answers: "success", "cancel" or the error code. */
    private Object answer(Share share) throws Exception {
        // An array slot, because the anonymous listener can only write to effectively final
        // locals.
        Object[] got = new Object[1];
        share.call(new ShareCallBackLister() {
            @Override
            public void onSuccess() {
                got[0] = "success";
            }

            @Override
            public void onFailure(ErrCode code) {
                got[0] = code;
            }

            @Override
            public void onCancel() {
                got[0] = "cancel";
            }
        });
        // Fails through waitFor's assertion if no callback arrives within 20 s.
        waitFor(a, () -> got[0] != null);
        return got[0];
    }
}
