package launcher;

import com.pridetra.AppMainUI;
import com.pridetra.ext.NativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: MyApplication, then AppMainUI, with the log on
 * standard output, and prints the system info that AppMainUI built. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Android log lines go to standard output alongside the printed info.
        ShadowLog.stream = System.out;
        // setup() runs create, start and resume, so AppMainUI has built the system info before it
        // is read.
        Robolectric.buildActivity(AppMainUI.class).setup();
        // Read after setup, so it reflects what AppMainUI built.
        System.out.println("getSystemInfo: " + NativeHelper.getSystemInfo());
    }
}
