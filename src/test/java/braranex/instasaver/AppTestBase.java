/*
 * Base for the Robolectric tests. Before each test it takes the Application, registers the
 * lifecycle provider and resets the app's static fields, because these survive between tests in
 * one sandbox. Subclasses call startMain to open the main screen with its startup checks marked
 * done, and idle to run main-looper work queued up to a given delay. nextStarted and nextService
 * pick intents from the recorded start queues, and saveFile puts a file with a chosen timestamp
 * into the download folders.
 */
package braranex.instasaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import braranex.instasaver.NotificationService.NotificationService;
import braranex.instasaver.StartupScreens.ChatStartupCheck;
import braranex.instasaver.StartupScreens.PurchaseStartupCheck;
import braranex.instasaver.constants.Constants;

/** Starts the process as Android does (the manifest's providers) and holds the shared steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startProcess() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority its manifest entry uses, so
        // ProcessLifecycleOwner is set up before each test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // Static state of the app outlives a test in Robolectric's sandbox.
        Constants.rootPath = Environment.getExternalStorageDirectory().getPath();
        MainActivity.isActive = false;
        AllChatActivity.isVisible = false;
        NotificationService.notificationCache.clear();
        // FileProvider keeps its path strategies per authority in a static map; clearing it makes
        // each test resolve paths against its own storage root.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected static void idle(long seconds) {
        // idleFor advances the paused main looper's clock and runs tasks posted with delays up to
        // that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected MainActivity startMain() {
        // Both startup checks are marked completed before the activity is built, so its setup
        // finds them done.
        new ChatStartupCheck().setCompleted(app);
        new PurchaseStartupCheck().setCompleted(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling one second lets work that MainActivity posted during setup run before the test
        // inspects it.
        idle(1);
        return activity;
    }

    /** The next started intent for that activity, passing over the others; null when there is none. */
    protected Intent nextStarted(Class<?> activity) {
        // Each call removes an intent from the queue, so the intents skipped here are gone for
        // later calls too.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next started intent for that service, passing over the others; null when there is none. */
    protected Intent nextService(Class<?> service) {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    protected static File saveFile(String folder, String name, long modified) throws IOException {
        // Written out by hand; it matches the app's rootPath plus Environment.DIRECTORY_DOWNLOADS,
        // which is "Download".
        File file = new File(Constants.rootPath + "/Download/InstaSaver/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // An explicit time lets a test fix the newest-first order that FileUtils sorts by.
        file.setLastModified(modified);
        return file;
    }
}
