package com.lordavia.electrodrumpad.host;

import com.lordavia.backend.BackendServer;
import com.lordavia.electrodrumpad.service.UserRepository;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: the backend replacement runs in-process (one per sandbox, as the app's clients keep their base
 * URL), and each test starts the app from its launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSoundPool.class, HostMediaPlayer.class, HostMedia.Extractor.class, HostMedia.Recorder.class,
        HostPackageManager.class})
public abstract class JobTest {

    private static BackendServer server;

    protected AppHost host;

    /** Starts the app as on a first launch and agrees to the privacy terms: the main screen. */
    protected AppHost startApp() throws Exception {
        launch();
        host.tap("button1", null);
        host.pump(3000);
        host.view("audioListView");
        return host;
    }

    /** Starts the app from its launcher, with the backend replacement running; the consent dialog is on top. */
    protected AppHost launch() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("electrodrumpad.backend", "http://127.0.0.1:" + server.port());
        }
        // The app's singletons outlive a test's application in this runner: each test starts as a new user.
        UserRepository.getInstance().deleteUserFile();
        host = AppHost.start();
        host.pump(1000);
        return host;
    }

    protected static BackendServer server() {
        return server;
    }
}
