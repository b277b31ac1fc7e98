package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

/**
 * Moves between the app's screens as a user does: the activity that the top screen starts opens
 * on top of it, and a finished one hands its result to the screen below, which then resumes.
 */
class Screens {
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final ArrayDeque<IntentForResult> requests = new ArrayDeque<>();

    static AppData appData() {
        return ((GraphingCalculator) RuntimeEnvironment.getApplication()).getAppData();
    }

    /** Starts the app from the manifest's launcher entry and waits for the first graph update. */
    MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) push(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        awaitUpdater(main);
        return main;
    }

    Activity top() {
        return stack.peek().get();
    }

    /** Opens the screen that the top one started last, which must be of the given type. */
    <T extends Activity> T open(Class<T> type) {
        IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        stack.peek().pause();
        requests.push(request);
        return type.cast(push(request.intent));
    }

    /** Leaves the top screen, which must have finished, for the one below it. */
    Activity back() {
        Activity child = top();
        assertTrue(child + " is still open", child.isFinishing());
        stack.pop().pause().stop().destroy();
        IntentForResult request = requests.pop();
        if (request.requestCode >= 0) {
            shadowOf(top()).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        stack.peek().resume();
        idle();
        return top();
    }

    private Activity push(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return top();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the background work reports what the condition waits for. */
    static void await(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 30000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the graph updater has reported its end, which hides its progress bar. */
    static void awaitUpdater(MainActivity main) {
        View progress = main.findViewById(R.id.mainactivity_prg_updater);
        await(() -> progress.getVisibility() != View.VISIBLE);
    }
}
