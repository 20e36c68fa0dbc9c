/*
 * Robolectric tests that run CheckDomainService through DomainCheckExample's host and start
 * helpers against local MockWebServer instances. Each seed URL serves /app_domain.json, which
 * lists candidate domains as domain and port pairs. Some candidates answer /ping and others point
 * at ports nothing listens on. Each test then checks which base URL is stored under
 * NetConstants.KEY_DOMAIN, whether the service stopped itself, and which config and update info
 * were saved.
 */
package com.pelrorex.tryfits.common.service;

import static com.pelrorex.tryfits.common.service.DomainCheckExample.host;
import static com.pelrorex.tryfits.common.service.DomainCheckExample.idleUntil;
import static com.pelrorex.tryfits.common.service.DomainCheckExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.net.response.NetConstants;
import com.pelrorex.tryfits.common.utils.PrefsHelper;
import com.pelrorex.tryfits.common.utils.UpdateInfoUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckDomainServiceTest {
    /**
     * Every server a test starts is added here, so tearDown shuts it down even when an assertion
     * fails partway through.
     */
    private final List<MockWebServer> servers = new ArrayList<>();
    /**
     * A test that destroys the controller itself sets this to null, so tearDown does not destroy
     * it a second time.
     */
    private ServiceController<CheckDomainService> service;
    /**
     * These are the preferences the service writes, read back to check the kept domain and the
     * config keys.
     */
    private final SharedPreferences prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences();

    /**
     * Counts SelectDomainData posts while it is registered on the default EventBus.
     */
    public static class DomainEvents {
        int count;

        @Subscribe
        public void onSelectDomain(SelectDomainData event) {
            count++;
        }
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        for (MockWebServer server : servers) server.shutdown();
    }

    /** A server answering each path with its body (404 for the others). */
    private String server(final Map<String, String> bodies) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = bodies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        servers.add(server);
        return "http://127.0.0.1:" + server.getPort();
    }

    /** A live domain: it answers the ping, and the other paths given. */
    private String liveDomain(String... pathsAndBodies) throws Exception {
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/ping", "pong");
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. A
        // "/ping" pair replaces the default pong.
        for (int i = 0; i < pathsAndBodies.length; i += 2) bodies.put(pathsAndBodies[i], pathsAndBodies[i + 1]);
        return server(bodies);
    }

    private String seedListing(String... domains) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String domain : domains) {
            String[] hostAndPort = domain.split(":(?=\\d+$)");
            list.append(list.length() == 0 ? "" : ",").append("{\"domain\":\"").append(hostAndPort[0]).append("\",\"port\":").append(hostAndPort[1]).append("}");
        }
        return server(Map.of("/app_domain.json", "{\"result\":[" + list + "]}"));
    }

    private static String deadDomain() throws Exception {
        // The socket closes on leaving the try, so the returned port has no listener and a request
        // to it fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Copies into a mutable ArrayList, the type CheckDomainService.start takes.
     */
    private static ArrayList<String> seeds(String... seeds) {
        return new ArrayList<>(Arrays.asList(seeds));
    }

    @Test
    public void keepsTheListedDomainThatAnswersAndStopsWhenNotAskedForMore() throws Exception {
        DomainEvents events = new DomainEvents();
        EventBus.getDefault().register(events);
        String live = liveDomain();
        service = host(seeds(seedListing(deadDomain(), live)), false);
        EventBus.getDefault().unregister(events);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(live, prefs.getString(NetConstants.KEY_DOMAIN, null));
        assertEquals(1, events.count);
    }

    @Test
    public void movesToTheNextSeedWhenOneFails() throws Exception {
        String live = liveDomain();
        service = host(seeds(deadDomain(), seedListing(live)), false);

        assertEquals(live, prefs.getString(NetConstants.KEY_DOMAIN, null));
    }

    @Test
    public void keepsNoDomainWhenTheAnswerHasNoListOrNoPingAnswers() throws Exception {
        service = host(seeds(server(Map.of("/app_domain.json", "{}"))), false);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(prefs.getString(NetConstants.KEY_DOMAIN, null));
        // The first controller is destroyed before the second run so that two services do not live
        // at once.
        service.destroy();

        // The second run only passes if the first stored nothing, because the preferences carry
        // over within a test.
        service = host(seeds(seedListing(deadDomain())), false);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(prefs.getString(NetConstants.KEY_DOMAIN, null));
    }

    @Test
    public void stopsAtOnceWithoutSeeds() {
        // start is used without idling, so the stop must happen within startCommand itself.
        service = start(seeds(), true);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void storesConfigAndUpdateInfoFromTheKeptDomainThenStops() throws Exception {
        // The hotline and a last-show time of 42 are stored first. The served config and update
        // omit them, so the asserts show that absent fields keep their earlier values.
        prefs.edit().putString("APPCONFIG_APPHOTLINE_KEY", "stored hotline").apply();
        UpdateInfoResponse shown = new UpdateInfoResponse();
        shown.setLastShowTime(42L);
        UpdateInfoUtils.saveUpdateInfo(RuntimeEnvironment.getApplication(), shown);
        String live = liveDomain("/app/config", "{\"feedbackUrl\":\"https://feedback\",\"maleAvatar\":\"https://male\"}",
                "/app/update", "{\"version\":\"2.0\",\"downloadUrl\":\"https://apk\"}");

        service = host(seeds(seedListing(live)), true);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("https://feedback", prefs.getString("APPCONFIG_FEEDBACKURL_KEY", null));
        assertEquals("https://male", prefs.getString("APPCONFIG_MALEAVATAR_KEY", null));
        assertEquals("stored hotline", prefs.getString("APPCONFIG_APPHOTLINE_KEY", null));
        UpdateInfoResponse saved = UpdateInfoUtils.getUpdateInfo(RuntimeEnvironment.getApplication());
        assertEquals("2.0", saved.version);
        assertEquals("https://apk", saved.downloadUrl);
        assertEquals(42L, saved.getLastShowTime());
    }

    @Test
    public void stopsOnlyAfterBothRequestsHaveEnded() throws Exception {
        // The held server answers every path except /app/config with "{}", /ping included. It
        // blocks /app/update on this latch.
        final CountDownLatch release = new CountDownLatch(1);
        MockWebServer held = new MockWebServer();
        held.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The 20-second cap keeps the server thread from hanging when the test fails
                // before the release.
                if (request.getPath().startsWith("/app/update")) release.await(20, TimeUnit.SECONDS);
                return new MockResponse().setBody(request.getPath().startsWith("/app/config") ? "{\"appHotline\":\"123\"}" : "{}");
            }
        });
        held.start(InetAddress.getByName("127.0.0.1"), 0);
        servers.add(held);

        service = start(seeds(seedListing("http://127.0.0.1:" + held.getPort())), true);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.contains("APPCONFIG_APPHOTLINE_KEY");
            }
        });
        // Once config is stored, the sleep and idle give the service a chance to stop early while
        // the update request is still blocked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        release.countDown();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void listensForTheQuitEventOnlyWhileItLives() throws Exception {
        // The service is registered on the default EventBus while it lives and unregistered on
        // destroy. The field is cleared afterwards so tearDown skips it.
        service = start(seeds(), false);
        assertTrue(EventBus.getDefault().isRegistered(service.get()));

        service.destroy();
        assertFalse(EventBus.getDefault().isRegistered(service.get()));
        service = null;
    }
}
