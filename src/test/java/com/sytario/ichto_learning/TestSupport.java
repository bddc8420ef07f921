package com.sytario.ichto_learning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/** Shared test steps: the shop stand-in, waiting for background work, going offline. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The shop stand-in on the port that AppConfig.baseUrl names, with its data as shipped. */
    public static ShopServer shop() throws Exception {
        ShopServer shop = ShopServer.start(URI.create(AppConfig.baseUrl).getPort(), new File("stubs"));
        shop.reset();
        return shop;
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds: AsyncTasks, Timers and
     * Picasso work on real threads and post back to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
