package de.zennoza.topnews;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the news service stand-in of stubs/ on the port of the app's setting, once per JVM, and
 * drives the main looper while the app loads from it.
 */
public final class NewsServiceStandIn {

    private static final int PORT = 8765;
    /** System properties are shared by every Robolectric sandbox of the JVM. */
    private static final String PROCESS_KEY = "topnews.newsService";

    private NewsServiceStandIn() {
    }

    public static synchronized void start() {
        if (isUp()) {
            return;
        }
        try {
            final Process process = new ProcessBuilder("python3", "stubs/news-service/server.py", String.valueOf(PORT))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/news-service.log")))
                    .start();
            System.getProperties().put(PROCESS_KEY, process);
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        } catch (IOException e) {
            throw new IllegalStateException("python3 is needed for the news service stand-in", e);
        }
        final long end = System.currentTimeMillis() + 10000;
        while (!isUp()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("news service stand-in did not start, see target/news-service.log");
            }
            sleep(50);
        }
    }

    /** Takes the service down, so that every request to it fails, until the next start. */
    public static synchronized void stop() {
        final Object process = System.getProperties().remove(PROCESS_KEY);
        if (process == null) {
            throw new IllegalStateException("the news service was not started by the tests");
        }
        ((Process) process).destroy();
        while (isUp()) {
            sleep(20);
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        runUntil(what, 0, 15000, condition);
    }

    /**
     * Moves the main looper's clock on in steps of 50 ms, with real time between them for the
     * loading threads, as on a device, until the condition holds.
     */
    public static void advanceUntil(String what, BooleanSupplier condition) {
        runUntil(what, 50, 20000, condition);
    }

    private static void runUntil(String what, long step, long timeout, BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + timeout;
        while (true) {
            advance(step);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
