package us.valvalia.graphingcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Moves between the app's screens as a user does: the activity that the top screen starts opens
 * on top of it, and a finished one hands its result to the screen below, which then resumes.
 */
public class Screens {
    /**
     * Bottom screen first, top last; each entry is an activity that setup() has already resumed.
     */
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request that started each screen above the first, in the same order as stack. */
    private final ArrayList<IntentForResult> requests = new ArrayList<>();

    static AppData appData() {
        return ((GraphingCalculator) RuntimeEnvironment.getApplication()).getAppData();
    }

    /** Starts the app from the manifest's launcher entry and waits for the first graph update. */
    MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The cast holds only while the manifest's launcher activity is MainActivity.
        MainActivity main = (MainActivity) push(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        awaitUpdater(main);
        return main;
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Opens the screen that the top one started last, which must be of the given type. A screen
     * that finished as it started the new one is left, as a menu that hands on to an editor.
     */
    <T extends Activity> T open(Class<T> type) {
        // This takes the start off the shadow's queue, so each start can be opened once; with none
        // left it is null.
        IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        // The old screen pauses before the new one is created, as the framework orders it.
        below.pause();
        T opened = type.cast(push(request.intent));
        requests.add(request);
        if (below.get().isFinishing()) {
            stack.remove(below);
            // The new request is now last, so the finished screen's own request is second to last;
            // stack and requests stay in step.
            requests.remove(requests.size() - 2);
            // It was paused above, so only stop and destroy are left.
            below.stop().destroy();
        }
        return opened;
    }

    /** Leaves the top screen, which must have finished, for the one below it. */
    Activity back() {
        Activity child = top();
        assertTrue(child + " is still open", child.isFinishing());
        stack.remove(stack.size() - 1).pause().stop().destroy();
        IntentForResult request = requests.remove(requests.size() - 1);
        // A plain startActivity records request code -1 and gets no result back, as in the
        // framework.
        if (request.requestCode >= 0) {
            shadowOf(top()).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        // The result arrives before resume, as onActivityResult precedes onResume.
        stack.get(stack.size() - 1).resume();
        idle();
        return top();
    }

    private Activity push(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Runs the work the new screen posted to the main looper, so it has settled before the
        // test reads it.
        idle();
        return top();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the background work reports what the condition waits for. */
    public static void await(BooleanSupplier done) {
        // Robolectric's clock stands still while the looper is paused, so the wait counts real
        // sleeps of 10 ms, up to a minute.
        idle();
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 6000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits until the graph updater has reported its end, which hides its progress bar. */
    static void awaitUpdater(MainActivity main) {
        View progress = main.findViewById(R.id.mainactivity_prg_updater);
        await(() -> progress.getVisibility() != View.VISIBLE);
    }

    static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks a tab by its indicator, as a tap on it does. */
    static void tab(Activity activity, int tabHost, int index) {
        ((TabHost) activity.findViewById(tabHost)).getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    /** A row of a list as it is shown. */
    static View row(Activity activity, int list, int index) {
        // The child index counts rows on screen, so it equals the adapter position only while the
        // list is at its top.
        return ((ListView) activity.findViewById(list)).getChildAt(index);
    }

    static void tapRow(Activity activity, int list, int index) {
        ListView listView = activity.findViewById(list);
        // False, and so a failure, when the list has no item click listener.
        assertTrue(listView.performItemClick(row(activity, list, index), index, listView.getItemIdAtPosition(index)));
        idle();
    }
}
