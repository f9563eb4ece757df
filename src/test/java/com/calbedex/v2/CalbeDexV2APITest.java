/*
 * Drives CalbeDexV2API against a StubServer listening at the report address from SDKConfig, with
 * an ODRService built by Robolectric. Robolectric only records the service starts that the SDK
 * asks for, so await hands each recorded Intent to the service's onStartCommand and idles the main
 * looper until a condition holds. Reports that arrive are read by event name through
 * Scripts.reports. One test stops the server, sees the failed report kept in ReportDBHelper's
 * table with a raised report_count, and then sees it sent and deleted after a restart. Other tests
 * check the logout record that is kept at login, and that empty ids hold back some reports.
 */
package com.calbedex.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.Scripts.reports;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.odr.ODRAPI;
import com.calbedex.v2.odr.ODRService;
import com.calbedex.v2.odr.db.ReportDBHelper;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.ReportEndpoints;
import standin.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CalbeDexV2APITest {
	private Application app;
	private StubServer server;
	private ODRService service;
	/**
	 * Id handed to each onStartCommand call. JUnit makes a new instance for every test, so it
	 * starts again from zero and the first start gets 1.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SDKConfig.checkConfigIgnoreServer(app); // the report address from the app's config asset
		// The server is started at the same URL the SDK reads, so every report the SDK sends lands
		// in it.
		server = StubServer.start(SDKConfig.getReportUrl());
		// Clears what the server has recorded so far, so the counts in each test start at zero.
		server.received.clear();
		// setupService creates the service and runs its onCreate; await later passes the recorded
		// starts to it by hand.
		service = Robolectric.setupService(ODRService.class);
	}

	@After
	public void tearDown() {
		// Ends the service made in setUp; the next test builds its own.
		service.onDestroy();
	}

	@Test
	public void eventsReachTheReportServerWithTheValuesGiven() throws Exception {
		CalbeDexV2API.initApi(app, "g100", "k100", "c7", "dev-1", "2.1");
		MoneyVo money = new MoneyVo();
		money.setiMoney(50);
		money.setAfterMoney(150);
		money.setExtStr1("shop");
		CalbeDexV2API.MoneyFlow(money);
		CalbeDexV2API.PlayerLogout(player("u1"));

		// The wait ends once three reports of these kinds are in. The exact count at the end of
		// the test shows that nothing else was sent.
		await(() -> reports("DeviceStart").size() + reports("MoneyFlow").size() + reports("PlayerLogout").size() >= 3);
		Map<String, Object> start = reports("DeviceStart").get(0);
		assertEquals("g100", start.get("appId"));
		assertEquals("dev-1", start.get("deviceId"));
		Map<String, Object> flow = reports("MoneyFlow").get(0);
		// Cast through Number because the parsed JSON value may come back as any numeric type.
		assertEquals(50, ((Number) flow.get("iMoney")).intValue());
		assertEquals(150, ((Number) flow.get("AfterMoney")).intValue());
		assertEquals("shop", flow.get("ExtStr1"));
		// channelId is not set on the MoneyVo; it comes from the "c7" passed to initApi.
		assertEquals("c7", flow.get("channelId"));
		assertEquals("u1", reports("PlayerLogout").get(0).get("vUsersid"));
		assertEquals(3, ReportEndpoints.reports(server).size());
	}

	@Test
	public void aReportMadeWhileTheServerIsDownIsKeptAndSentAfter() throws Exception {
		// With the server down, the DeviceStart send that initApi triggers fails, and the report
		// stays in the database.
		StubServer.stop();
		CalbeDexV2API.initApi(app, "g100", "k100", "c7", "dev-2", "2.1");
		// stored with report count 1, raised to 2 by the failed send
		await(() -> storedReportCounts().contains(2));

		// Restarted at the same URL, so the kept report can reach it.
		server = StubServer.start(SDKConfig.getReportUrl());
		// Initializing again is what triggers the resend of the stored rows.
		ODRAPI.initialize(app);
		// An empty table means the row was deleted once the send succeeded, and exactly one
		// DeviceStart shows it was not sent twice.
		await(() -> reports("DeviceStart").size() == 1 && storedReportCounts().isEmpty());
		assertEquals("dev-2", reports("DeviceStart").get(0).get("deviceId"));
	}

	@Test
	public void theLogoutRecordKeptAtLoginIsSentOnTheNextStart() throws Exception {
		CalbeDexV2API.initApi(app, "g100", "k100", "c7", "dev-3", "2.1");
		CalbeDexV2API.PlayerLogin(player("u3"));
		await(() -> reports("PlayerLogin").size() == 1);
		// Login alone sends no logout report; the kept record only goes out on the next start.
		assertTrue(reports("PlayerLogout").isEmpty());

		// the game was closed without a logout: the next start sends the kept record
		CalbeDexV2API.initApi(app, "g100", "k100", "c7", "dev-3", "2.1");
		await(() -> reports("PlayerLogout").size() == 1);
		assertEquals("u3", reports("PlayerLogout").get(0).get("vUsersid"));
	}

	@Test
	public void anEmptyValueStopsTheDeviceStartAndLoginReports() throws Exception {
		// The device id is empty here, and the user id is empty on the next line.
		CalbeDexV2API.initApi(app, "g100", "k100", "c7", "", "2.1");
		CalbeDexV2API.PlayerLogin(player(""));
		CustomEventVo marker = new CustomEventVo();
		marker.setEventId("US02001001");
		// This custom event serves as a marker. It is sent after the two calls being checked, so
		// waiting for it gives them the same rounds of service starts before their absence is
		// asserted.
		CalbeDexV2API.CustomEventFlow(marker);

		await(() -> reports("CustomEventFlow").size() == 1);
		assertTrue(reports("DeviceStart").isEmpty());
		assertTrue(reports("PlayerLogin").isEmpty());
	}

	/**
	 * Builds a player request with the given user id. The game id matches the "g100" passed to
	 * initApi.
	 */
	private static RequestVo player(String userId) {
		RequestVo vo = new RequestVo();
		vo.setvUsersid(userId);
		vo.setvOpenId("o1");
		vo.setvGameId("g100");
		return vo;
	}

	/**
	 * Reads report_count from every row of the report table, through a fresh helper whose database
	 * is closed on each call; an empty list means no report is kept.
	 */
	private List<Integer> storedReportCounts() {
		List<Integer> counts = new ArrayList<>();
		SQLiteDatabase db = new ReportDBHelper(app).getReadableDatabase();
		try (Cursor c = db.rawQuery("select report_count from report_data_table", null)) {
			while (c.moveToNext()) counts.add(c.getInt(0));
		}
		db.close();
		return counts;
	}

	// Delivers the service starts that ODRAPI asked for (Robolectric only records them) until cond holds.
	private void await(BooleanSupplier cond) throws InterruptedException {
		// Gives up to 400 rounds of 25 ms, about 10 seconds, and stops early once cond holds.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Intent intent;
			// Drains every start recorded since the last round, including any that the previous
			// batch caused.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				// Each start gets a new, increasing id.
				service.onStartCommand(intent, 0, ++startId);
			}
			// Runs whatever the service or SDK posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Checked once more after the loop, so a timeout fails here rather than later on an empty
		// list.
		assertTrue(cond.getAsBoolean());
	}
}
