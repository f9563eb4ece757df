/*
 * Checks what the analytics libraries record. A first Google login registers a player and must
 * produce AppsFlyer's registration and login events, a "regist" ad-tracker request carrying the
 * player's ids, and a Facebook registration event. Then each FbEventType value is logged once with
 * the same parameters, to show how each type names the event and which parameters it keeps.
 * Everything is read from the lists that AppsFlyerLib, AdsTrackManager and AppEventsLogger keep,
 * so the assertions depend on the order of their entries.
 */
package com.ixlavik.mb.android.logic.extend;

import static org.junit.Assert.assertEquals;
import static standin.start.Scripts.until;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.logic.config.FbEventType;
import com.ralrevia.luaext.EventPlugin;
import com.talvetro.tool.adtrack.AdsTrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.server.AccountEndpoints;
import standin.start.GameStart;

/** What AppsFlyer, the ad tracker and Facebook app events receive on a register, and each FbEventType. */
@RunWith(RobolectricTestRunner.class)
public class AppEventsJobTest {
    private Activity a;

    @Test
    public void loginRegisterAndFacebookEvents() throws Exception {
        a = GameStart.launch();
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginSuccess_Ld");
        // The whole AppsFlyer list is compared, so registration must come before login and no
        // other event may be recorded.
        assertEquals(Arrays.asList("af_complete_registration", "af_login"), appsFlyer());
        AdsTrackManager.Request regist = last(AdsTrackManager.getInstance().requests);
        assertEquals("regist", regist.kind);
        assertEquals(SkynetCache.getInstance().getPlayerId(), regist.playerId);
        assertEquals(AccountEndpoints.GAME_ID, regist.gameId);
        assertEquals(SkynetCache.getInstance().getNudid(), regist.udid);
        AppEventsLogger.Logged registered = last(AppEventsLogger.LOGGED);
        assertEquals("fb_mobile_complete_registration", registered.name);
        assertEquals("Google", registered.params.getString("fb_registration_method"));

        HashMap<String, String> params = new HashMap<>();
        params.put("contentType", "match");
        params.put("contentId", "t1");
        params.put("description", "first goal");
        // Taking the size first leaves out the registration events already logged; only entries
        // added by the loop are compared.
        int before = AppEventsLogger.LOGGED.size();
        for (FbEventType type : FbEventType.values()) {
            TalveTroSdk.logFBEventType(a, type, "fb_goal", params);
        }
        List<String> got = new ArrayList<>();
        for (AppEventsLogger.Logged l : AppEventsLogger.LOGGED.subList(before, AppEventsLogger.LOGGED.size())) {
            // A TreeMap sorts the params by key, so the text does not depend on HashMap order,
            // e.g. "fb_goal {contentId=t1, contentType=match, description=first goal}".
            got.add(l.name + " " + new java.util.TreeMap<>(toMap(l)));
        }
        // Entries follow the order of FbEventType.values(). The first type keeps the given name
        // and all params. The others use their own event name and keep only the params they map,
        // such as contentId and contentType becoming fb_content_id and fb_content_type.
        assertEquals(Arrays.asList(
                "fb_goal {contentId=t1, contentType=match, description=first goal}",
                "fb_mobile_level_achieved {fb_level=5}",
                "fb_mobile_tutorial_completion {fb_content_id=t1, fb_content_type=match}",
                "fb_mobile_achievement_unlocked {fb_description=first goal}"), got);
    }

    /**
     * Copies the Bundle's params into a map by keySet and get, so each value keeps the type it was
     * stored with.
     */
    private static HashMap<String, Object> toMap(AppEventsLogger.Logged l) {
        HashMap<String, Object> m = new HashMap<>();
        for (String k : l.params.keySet()) m.put(k, l.params.get(k));
        return m;
    }

    private static List<String> appsFlyer() {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().events) names.add(e.name);
        return names;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a missing event fails the test at this
     * call.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
