package com.lordavia.electrodrumpad.host;

import com.lordavia.backend.BackendServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command: starts the backend replacement, points the app at it, starts the app under Robolectric and reads
 * commands from standard input, one a line: screen, tap ID|TEXT [N], longtap ID [N], swipe ID down|up, type ID TEXT,
 * back, wait MS, pick PATH, shot FILE.png, push JSON, notification ID, restart, quit. After each it reports toasts,
 * sounds played and outside screens opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostSoundPool.class, HostMediaPlayer.class, HostMedia.Extractor.class, HostMedia.Recorder.class,
        HostPackageManager.class})
public class HostMain {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("electrodrumpad.backend", "http://127.0.0.1:" + server.port());
        System.out.println("backend listening on http://127.0.0.1:" + server.port());
        Result result = new JUnitCore().run(HostMain.class);
        server.stop();
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        // Robolectric's media player plays only sources it is told about: any source plays as a short sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppHost host = AppHost.start();
        report(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            try {
                switch (w[0]) {
                    case "screen":
                        System.out.print(host.screen());
                        break;
                    case "tap":
                        if (w.length > 2 && !w[2].trim().matches("\\d+")) {
                            host.tap(line.trim().substring(3).trim(), null);
                        } else {
                            host.tap(w[1], w.length > 2 ? Integer.valueOf(w[2].trim()) : null);
                        }
                        break;
                    case "longtap":
                        host.longTap(w[1], w.length > 2 ? Integer.valueOf(w[2].trim()) : null);
                        break;
                    case "swipe":
                        host.swipe(w[1], "down".equals(w[2].trim()));
                        break;
                    case "type":
                        host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.pump(Long.parseLong(w[1]));
                        break;
                    case "pick":
                        host.pick(new File(line.trim().substring(5).trim()));
                        break;
                    case "shot":
                        host.shot(new File(w[1]));
                        break;
                    case "push":
                    case "notification":
                        push(host, line.trim().substring(w[0].length()).trim(), w[0].equals("notification"));
                        break;
                    case "restart":
                        host = host.restart();
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("unknown command: " + w[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            report(host);
            System.out.println("ok");
            System.out.flush();
        }
    }

    /**
     * push: hands the message to the push SDK stand-in, as the push service would, and lists the notifications shown;
     * notification: opens the notification with that id, as a user who taps it.
     */
    private static void push(AppHost host, String arg, boolean open) throws Exception {
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager.class);
        if (open) {
            org.robolectric.Shadows.shadowOf(nm).getNotification(Integer.parseInt(arg)).contentIntent.send();
            host.pump(500);
            return;
        }
        com.umeng.message.PushAgent.getInstance(RuntimeEnvironment.getApplication()).receive(arg);
        System.out.println("notifications shown: " + nm.getActiveNotifications().length);
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            android.os.Bundle x = n.getNotification().extras;
            System.out.println("notification " + n.getId() + ": " + x.get("android.title") + " - " + x.get("android.text"));
        }
    }

    private static void report(AppHost host) {
        host.news().forEach(System.out::println);
        System.out.println("top: " + (host.top() == null ? "none" : host.top().getClass().getSimpleName()));
    }
}
