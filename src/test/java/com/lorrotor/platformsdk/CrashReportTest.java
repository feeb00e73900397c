/*
 * Checks that CrashHandler, installed as the default uncaught handler when the activity starts,
 * posts a report to parse.php and then passes the exception to the handler it replaced. The
 * report's HTTP client is swapped so its requests reach the local server. The count of parse.php
 * requests seen before each test is stored so that only new ones are read. Reports are skipped for
 * a message already reported, while exceptions without a message are sent every time with just
 * their stack. After each test the earlier default handler and the login ids are put back.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lorrotor.stubs.GameServer;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 13: an uncaught exception after the activity installed CrashHandler is reported once per message. */
public class CrashReportTest extends GameTestBase {
    /**
     * The default handler from before the test, restored afterwards so later tests don't run
     * through this test's CrashHandler chain.
     */
    private Thread.UncaughtExceptionHandler previous;
    /**
     * Requests to parse.php the server had already recorded, used as an offset because its list is
     * not cleared here.
     */
    private int before;

    @Before
    public void keepHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        before = server().received("parse.php").size();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        LoginDataStorage.userId = "";
        LoginDataStorage.serverId = "";
    }

    /** The report's client sends to the game-server stand-in instead of the fixed outside host. */
    private void routeReportsToServer() {
        // Every route goes to the local port whatever the target host, so the report's path and
        // query still reach the server.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpHost local = new HttpHost("127.0.0.1", server().port());
        client.setRoutePlanner((target, request, context) -> new HttpRoute(local));
        // Set after startApp in both tests, replacing the client the report task would otherwise
        // use.
        CrashHandlerTask.client = client;
    }

    /** As the JVM does for an exception nothing caught. */
    private static void crash(Throwable ex) {
        // Invokes the current default handler directly on the test thread, as the runtime would
        // for an exception nothing caught.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
    }

    private List<String> reports() throws Exception {
        List<String> msgs = new ArrayList<>();
        List<GameServer.Received> all = server().received("parse.php");
        // Reads only requests after the stored offset; each must be a POST whose query names the
        // Exception log type, and its JSON body's msg field is collected.
        for (GameServer.Received r : all.subList(before, all.size())) {
            assertEquals("POST", r.method);
            assertTrue(r.query, r.query.contains("log_type=Exception"));
            msgs.add(r.json().getString("msg"));
        }
        return msgs;
    }

    @Test
    public void uncaughtExceptionIsPostedOncePerMessage() throws Exception {
        // The handler in place before the app's start (Android's, which ends the process) gets each exception after the report.
        List<Throwable> handedOn = new ArrayList<>();
        // How many new reports the server had when the old handler was called; a value of 1 proves
        // the report arrived before the exception was handed on.
        List<Integer> reportsAtHandOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handedOn.add(e);
            reportsAtHandOn.add(server().received("parse.php").size() - before);
        });
        startApp();
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        routeReportsToServer();
        // Set so the report includes PlayerID and ServerID lines.
        LoginDataStorage.userId = "4242";
        LoginDataStorage.serverId = "17";

        RuntimeException first = new RuntimeException("texture atlas missing");
        crash(first);
        assertEquals(Collections.singletonList(first), handedOn);
        assertEquals(Collections.singletonList(1), reportsAtHandOn);
        assertTrue(waitFor(() -> server().received("parse.php").size() == before + 1));
        String msg = reports().get(0);
        // Each fragment is one line of the report body, with Build values from Robolectric's
        // device; the last fragment checks that the stack includes this test method's frame.
        for (String line : new String[]{"\nUTC Time: ", "\nGame: Game\n", "\nVersion: " + Platform.clientVersion() + "\n",
                "\nApp Version: 1.0.335\n", "\nObb Version: 335\n", "\nPlayerID: 4242\n", "\nServerID: 17\n",
                "\nDevice Type: " + Build.MODEL + " - " + Build.DEVICE + " - " + Build.MANUFACTURER + "\n",
                "\nOS Version: " + Build.DISPLAY + " SDK " + Build.VERSION.SDK_INT + "\n", "\nResolution: ",
                "\nStack:\njava.lang.RuntimeException: texture atlas missing\n", "CrashReportTest.uncaughtExceptionIsPosted"}) {
            assertTrue("report lacks [" + line + "]:\n" + msg, msg.contains(line));
        }

        // The same message again is not reported; another message is.
        IllegalStateException repeat = new IllegalStateException("texture atlas missing");
        crash(repeat);
        crash(new RuntimeException("shader compile failed"));
        assertEquals(3, handedOn.size());
        assertSame(repeat, handedOn.get(1));
        assertTrue(waitFor(() -> server().received("parse.php").size() >= before + 2));
        // Gives a wrongly sent duplicate time to arrive before the count is checked.
        Thread.sleep(200);
        List<String> msgs = reports();
        assertEquals(2, msgs.size());
        assertTrue(msgs.get(1).contains("\nStack:\njava.lang.RuntimeException: shader compile failed"));
        assertFalse(msgs.get(1).contains("IllegalStateException"));
    }

    @Test
    public void exceptionWithoutMessageSendsOnlyItsStackEachTime() throws Exception {
        startApp();
        routeReportsToServer();

        // Two identical message-less exceptions are both reported, so the one-per-message rule
        // does not apply without a message.
        crash(new NullPointerException());
        crash(new NullPointerException());
        assertTrue(waitFor(() -> server().received("parse.php").size() == before + 2));
        for (String msg : reports()) {
            assertTrue(msg, msg.startsWith("\nStack:\njava.lang.NullPointerException\n"));
            // A report without a message is only the stack, with no header lines such as PlayerID.
            assertFalse(msg, msg.contains("PlayerID"));
        }
    }
}
