/*
 * Starts CheckDomainService the way the app launches it under Robolectric, and provides host,
 * start and idleUntil to CheckDomainServiceTest. checkDomain uses a local BackendStandIn on a free
 * port, takes its seeds from -Dseeds or that backend's URL, and hosts the service with update and
 * config checks on. It then prints the stop state, the kept domain, selected preferences and the
 * update info.
 */
package com.pelrorex.tryfits.common.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelrorex.tryfits.common.net.response.NetConstants;
import com.pelrorex.tryfits.common.utils.PrefsHelper;
import com.pelrorex.tryfits.common.utils.UpdateInfoUtils;

import backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Does the host's part for CheckDomainService against the backend stand-in and prints what the
 * service kept. Seeds come from -Dseeds=URL,URL (by default the stand-in's own address).
 * Run with: mvn -B test -Dtest=DomainCheckExample
 */
@RunWith(RobolectricTestRunner.class)
public class DomainCheckExample {

    @Test
    public void checkDomain() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        backend.start(0);
        try {
            // Seeds are split on commas without trimming, so spaces next to a comma stay in the
            // URL.
            String seeds = System.getProperty("seeds", backend.url());
            ServiceController<CheckDomainService> service = host(new ArrayList<>(Arrays.asList(seeds.split(","))), true);
            SharedPreferences prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences();
            System.out.println("stopped by itself: " + shadowOf(service.get()).isStoppedBySelf());
            System.out.println("domain: " + prefs.getString(NetConstants.KEY_DOMAIN, null));
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Only APPCONFIG_ keys and TEAM_INTRODUCE_URL are printed, and the domain key is
                // printed separately above.
                if (entry.getKey().startsWith("APPCONFIG_") || entry.getKey().equals("TEAM_INTRODUCE_URL")) {
                    System.out.println(entry.getKey() + " = " + entry.getValue());
                }
            }
            System.out.println("update info: " + UpdateInfoUtils.getUpdateInfo(RuntimeEnvironment.getApplication()));
            // Destroying inside the try lets finally shut the backend down even when hosting
            // throws.
            service.destroy();
        } finally {
            backend.shutdown();
        }
    }

    /**
     * Starts the service as the app does, runs the started intent and idles the main looper until
     * the service stops itself.
     */
    static ServiceController<CheckDomainService> host(ArrayList<String> seeds, boolean needCheckUpdateAndInitConfig) throws Exception {
        // host can return before the service has stopped, because idleUntil gives up silently
        // after 30 seconds. Callers must therefore assert isStoppedBySelf themselves.
        final ServiceController<CheckDomainService> controller = start(seeds, needCheckUpdateAndInitConfig);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        return controller;
    }

    static ServiceController<CheckDomainService> start(ArrayList<String> seeds, boolean needCheckUpdateAndInitConfig) {
        Application app = RuntimeEnvironment.getApplication();
        CheckDomainService.start(app, seeds, needCheckUpdateAndInitConfig);
        // Under Robolectric the start call only records the intent, and taking it back here builds
        // the service from the same extras the app sends.
        Intent intent = shadowOf(app).getNextStartedService();
        // create and startCommand, with flags 0 and start id 1, run onCreate and onStartCommand on
        // the test thread. Anything posted to the main looper runs only when idleUntil idles it.
        return Robolectric.buildService(CheckDomainService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Idles the main looper until the condition holds, for 30 seconds at most.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        // The condition is checked before each idle, so a condition that already holds returns at
        // once. The 10 ms sleep lets other threads progress between idles.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
