package ru.fenvaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import ru.fenvaro.internal.FenvaRoImpl;
import ru.fenvaro.sdk.FenvaRo;

/**
 * Runs stubs/ad_server.py once per test JVM, with the moment "banned" black-listed, and gives
 * each test a fresh SDK pointed at it.
 */
public final class StandInServer {
    private static String url;

    public static synchronized String url() throws Exception {
        if (url == null) {
            Process process = new ProcessBuilder("python3", "stubs/ad_server.py", "--port", "0",
                    "--blacklist", "banned").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            url = "http://localhost:" + line.substring("listening on ".length()).trim();
        }
        return url;
    }

    /**
     * Forgets the SDK of an earlier test and points the next one at the stand-in server.
     */
    public static void resetSdk() throws Exception {
        ReflectionHelpers.setStaticField(FenvaRo.class, "fenvaro", null);
        ReflectionHelpers.setStaticField(FenvaRoImpl.class, "rewardRequestPending", false);
        FenvaRoImpl.serverUrl = url();
    }

    /**
     * Runs the main looper until the condition holds, as the app's main thread would.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
