/*
 * Runs a chain of activities by hand. launch builds each started activity through its controller,
 * idles the main looper, prints the screen, tries the pending clicks, then takes the next intent
 * the application recorded as started. The clicks list is shared across all screens and launches,
 * so a text that is not found yet waits for a later screen. firstDialog marks where the current
 * screen's dialogs begin in the global list of shown dialogs, so print skips dialogs from earlier
 * screens.
 */
package braranex.instasaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in Robolectric as Android does at launch: the manifest's Application, its content
 * providers, then the launcher activity Splash, with the main looper run on. Prints each screen it
 * reaches with its visible texts. Run through the README's start command; not part of the tests.
 * -Dclicks=A,B presses the views with those texts, each on the first screen that shows it;
 * -Dlaunches=N launches the app N times on the same data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private int firstDialog;
    /**
     * Entries are consumed from the front as they are clicked, so order matters: a later text is
     * not tried until every earlier one has been clicked.
     */
    private final List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("clicks", "").split(",")));

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Set up once before any launch; per App's comment, the app's manager registers for
        // process lifecycle events, which rely on this provider.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // Each launch starts again from Splash on the same application and stored data; an unset
        // or non-numeric property gives one launch.
        for (int launch = 0; launch < Integer.getInteger("launches", 1); launch++) {
            System.out.println("#### launch " + (launch + 1));
            Intent next = new Intent(app, Splash.class);
            ActivityController<? extends Activity> current = null;
            while (next != null) {
                // An implicit intent, such as a chooser or a settings screen, or one aimed at
                // another package cannot be built here, so it is only printed and the loop moves
                // on.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("-> outside the app: " + next);
                } else {
                    if (current != null) {
                        // The previous screen is taken to stopped, as in a real transition, and is
                        // destroyed only if it called finish; otherwise it stays stopped.
                        current.pause().stop();
                        if (current.get().isFinishing()) {
                            current.destroy();
                        }
                    }
                    // Taken before setup so that dialogs shown by the new activity, and later by
                    // its clicks, are the ones print lists.
                    firstDialog = ShadowDialog.getShownDialogs().size();
                    // setup drives the activity through create, start, resume and visible.
                    ActivityController<? extends Activity> started = Robolectric.buildActivity(activityClass(next), next).setup();
                    current = started;
                    idle();
                    print(current.get());
                    click(current.get());
                }
                // Each call consumes one recorded intent; null means nothing new was started,
                // which ends this launch.
                next = shadowOf(app).getNextStartedActivity();
            }
            if (current != null) {
                // Only the last controller is torn down here; earlier screens that did not finish
                // stay stopped.
                current.pause().stop().destroy();
                idle();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component class must be on the classpath; otherwise the checked exception is
            // rethrown unchecked and the run fails.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        // Runs tasks posted up to seven seconds ahead, so delayed work inside that window has run
        // before the screen is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("   " + String.join(" | ", texts));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs from index firstDialog onward, and of those only the ones still showing.
        for (Dialog dialog : dialogs.subList(firstDialog, dialogs.size())) {
            if (dialog.isShowing()) {
                texts.clear();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("   dialog: " + String.join(" | ", texts));
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden subtrees are skipped whole, so texts under a GONE or INVISIBLE parent are left
        // out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void click(Activity activity) {
        while (!clicks.isEmpty()) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches case-insensitively on contained text, so "Next" also finds
            // "Next page"; the first match in tree order is used.
            activity.getWindow().getDecorView().findViewsWithText(found, clicks.get(0), View.FIND_VIEWS_WITH_TEXT);
            // When the front text is missing here, all remaining clicks wait, and they are retried
            // on later screens.
            if (found.isEmpty() || !found.get(0).isShown()) {
                return;
            }
            System.out.println("> click " + clicks.remove(0));
            found.get(0).performClick();
            idle();
            // A finishing activity is about to be replaced; launch prints the next screen instead.
            if (activity.isFinishing()) {
                return;
            }
            print(activity);
        }
    }
}
