package com.ixlavik.mb.android.logic.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Test
    public void loginFromTheStart() throws Exception {
        ShadowLog.stream = System.out;
        Activity a = GameStart.launch();
        EventPlugin.Call("SDK_Login");
        long t0 = System.currentTimeMillis();
        List<EventPlugin.Event> events = new java.util.ArrayList<>();
        while (events.size() < 2 && System.currentTimeMillis() - t0 < 30000) events.addAll(GameStart.await(a, 3000));
        System.out.println("ELAPSED " + (System.currentTimeMillis() - t0));
        System.out.println("EVENTS " + events);
        for (StubServer.Call c : StubServer.get().received) System.out.println("CALL " + c.path + " " + c.params);
        assertEquals("Dist_LoginSuccess_Ld", events.get(events.size() - 1).name);
    }
}
