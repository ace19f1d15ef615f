package standin.host;

import com.telteno.mobile.sync.StartupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the program as a user would: the stand-in server, then the launcher activity under
 * Robolectric. Prints what the screen shows and saves it as target/appstart.png. Run with
 * {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        StandInServer.start(new File("target/appstart-data"));
        AppHost host = new AppHost();
        host.launch(StartupActivity.class);
        host.waitFor("the first screen", () -> host.current() != null
                && !(host.current() instanceof com.telteno.mobile.sync.IdPQueryActivity));
        System.out.println("== " + host.current().getClass().getSimpleName());
        for (String text : host.visibleTexts()) {
            System.out.println(text);
        }
        try {
            host.savePng(new File("target/appstart.png"));
            System.out.println("== screen saved to target/appstart.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== no PNG: " + e);
        }
    }
}
