/*
 * Checks the two-process daemon setup of the application class. The configuration names a process,
 * service and receiver for each side, and its listener forwards persistent start, assistant start
 * and watchdog death to callbacks registered on the application, each with its tag. A second test
 * builds both services and both receivers and checks that creating or receiving reaches each one's
 * own callback with its tag.
 */
package hsh.anzh.yw;

import static org.junit.Assert.assertEquals;

import android.app.AppComponentFactory;
import android.content.Context;
import android.content.Intent;

import com.marswin89.marsdaemon.DaemonConfigurations;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyApplication1Test {
    private final List<String> seen = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void daemonConfigurationNamesBothProcessesAndItsListenerReachesTheCallbacks() {
        MyApplication1 app = new MyApplication1();
        DaemonConfigurations cfg = app.getDaemonConfigurations();
        // The two configurations differ only in the process suffix and in the numbered service and
        // receiver class names.
        DaemonConfigurations.DaemonConfiguration p1 = cfg.PERSISTENT_CONFIG, p2 = cfg.DAEMON_ASSISTANT_CONFIG;
        assertEquals("火山.安卓.仰望:process1 hsh.anzh.yw.Service1 hsh.anzh.yw.Receiver1",
                p1.PROCESS_NAME + " " + p1.SERVICE_NAME + " " + p1.RECEIVER_NAME);
        assertEquals("火山.安卓.仰望:process2 hsh.anzh.yw.Service2 hsh.anzh.yw.Receiver2",
                p2.PROCESS_NAME + " " + p2.SERVICE_NAME + " " + p2.RECEIVER_NAME);

        // Each start callback also records whether it got the very context passed to the listener,
        // so the listener must hand it on unchanged.
        app.setPersistentStartCallback((s, tag, c) -> { seen.add("persistent " + tag + " " + (c == context)); return 0; }, 1);
        app.setAssistantStartCallback((s, tag, c) -> { seen.add("assistant " + tag + " " + (c == context)); return 0; }, 2);
        app.setWatchdogDeadCallback((s, tag) -> { seen.add("watchdog " + tag); return 0; }, 3);
        // The callbacks are set after the configuration was built, so the listener has to look
        // them up when it is called rather than when it is made.
        cfg.LISTENER.onPersistentStart(context);
        cfg.LISTENER.onDaemonAssistantStart(context);
        cfg.LISTENER.onWatchDaemonDaed();
        assertEquals(List.of("persistent 1 true", "assistant 2 true", "watchdog 3"), seen);
    }

    @Test
    public void servicesAndReceiversDispatchToTheirCallbacks() throws Exception {
        ServiceController<Service1> s1 = Robolectric.buildService(Service1.class);
        s1.get().setCreateCallback((s, tag) -> { seen.add("service1 " + tag); return 0; }, 4);
        // create runs the service's onCreate, which must call the callback set just before it.
        s1.create();
        ServiceController<Service2> s2 = Robolectric.buildService(Service2.class);
        s2.get().setCreateCallback((s, tag) -> { seen.add("service2 " + tag); return 0; }, 5);
        s2.create();
        Intent intent = new Intent("ping");
        // The system makes receivers through the component factory, from outside this package.
        AppComponentFactory factory = new AppComponentFactory();
        Receiver1 r1 = (Receiver1) factory.instantiateReceiver(getClass().getClassLoader(), Receiver1.class.getName(), intent);
        r1.setReceiveCallback((r, tag, c, i) -> { seen.add("receiver1 " + tag + " " + i.getAction()); return 0; }, 6);
        // The receive callback gets the intent it was delivered, whose action is recorded.
        r1.onReceive(context, intent);
        Receiver2 r2 = (Receiver2) factory.instantiateReceiver(getClass().getClassLoader(), Receiver2.class.getName(), intent);
        r2.setReceiveCallback((r, tag, c, i) -> { seen.add("receiver2 " + tag + " " + i.getAction()); return 0; }, 7);
        r2.onReceive(context, intent);
        // The order shows that every callback ran during its own create or onReceive call, not
        // later.
        assertEquals(List.of("service1 4", "service2 5", "receiver1 6 ping", "receiver2 7 ping"), seen);
    }
}
