package com.lanrato.riversdk.core.request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;

import java.util.concurrent.Callable;

import gameserver.GameServerStub;

/**
 * Points the SDK's requests at the game-server stand-in and waits for their answers.
 */
final class StandInServer {

    private StandInServer() {
    }

    /** Starts the stand-in (once), points riversdk.server at it and forgets earlier requests. */
    static void use() throws Exception {
        System.setProperty(OkHttpPlusClient.SERVER_PROPERTY, GameServerStub.start());
        GameServerStub.reset();
    }

    /** Runs the main looper until the condition holds (at most 60 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so work that should not happen has the time to. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }
}
