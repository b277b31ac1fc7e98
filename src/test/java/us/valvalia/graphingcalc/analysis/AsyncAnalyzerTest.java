/*
 * Drives the analyzer's sweep with a recording listener and checks what it reports. Each run
 * installs the listener and bounds, executes on a fresh AppData and then lets the main looper run
 * until the end callback fires. One test covers three runs: a plain sweep, a sweep that is moved
 * by a reset made from inside its own callback, and a sweep that the listener refuses at start.
 */
package us.valvalia.graphingcalc.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static us.valvalia.graphingcalc.Screens.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.valvalia.graphingcalc.AppData;

@RunWith(RobolectricTestRunner.class)
public class AsyncAnalyzerTest {

    /** Records what the analyzer reports; at x = 0.5 it may move the sweep to 10 to 10.5. */
    private static class Recorder implements AsyncAnalyzer.AnalyzerEventListener {
        /**
         * Each recorder owns its own analyzer, so the three runs share no state.
         */
        final AsyncAnalyzer analyzer = new AsyncAnalyzer();
        /**
         * A list that one thread can add to while another reads it.
         */
        final List<Double> xs = new CopyOnWriteArrayList<>();
        /**
         * start is what onAnalyzerStart answers, so setting it false refuses the run; run waits
         * for ended.
         */
        boolean start = true, retarget, ended;
        int resets;
        double progress;

        Recorder run(double lower, double upper, double res) {
            analyzer.setAnalyzerEventListener(this);
            analyzer.setAnalyzerParams(lower, upper, res);
            analyzer.execute(new AppData());
            // await polls ended between real 10 ms sleeps and fails after a minute.
            await(() -> ended);
            return this;
        }

        public void onAnalyze(double x) {
            xs.add(x);
            // An exact compare works because steps of 0.25 from 0 are exact binary fractions;
            // clearing retarget first lets the move happen only once.
            if (retarget && x == 0.5) {
                retarget = false;
                analyzer.setAnalyzerParams(10, 10.5, 0.25);
                analyzer.reset();
            }
        }

        public boolean onAnalyzerStart() {
            return start;
        }

        public void onAnalyzerProgress(double progress) {
            this.progress = progress;
        }

        public void onAnalyzerEnd() {
            ended = true;
        }

        public void onAnalyzerReset() {
            resets++;
        }
    }

    @Test
    public void sweepsFromLowerToUpperRestartsOnResetAndCanBeRefused() throws Exception {
        Recorder sweep = new Recorder().run(0, 1, 0.25);
        // From 0 to 1 in steps of 0.25 gives five points, both ends included.
        assertEquals(List.of(0.0, 0.25, 0.5, 0.75, 1.0), sweep.xs);
        assertEquals(1.0, sweep.progress, 0);
        assertFalse(sweep.analyzer.isRunning());
        assertEquals(0, (int) sweep.analyzer.get());

        Recorder moved = new Recorder();
        moved.retarget = true;
        moved.run(0, 1, 0.25);
        // The old points stop at 0.5, then the sweep starts again from the new lower bound, 10,
        // with one reset reported.
        assertEquals(List.of(0.0, 0.25, 0.5, 10.0, 10.25, 10.5), moved.xs);
        assertEquals(1, moved.resets);

        Recorder refused = new Recorder();
        refused.start = false;
        refused.run(0, 1, 0.25);
        // A refused run reports no points, and get returns 1 where a full sweep returned 0.
        assertEquals(List.of(), refused.xs);
        assertEquals(1, (int) refused.analyzer.get());
    }
}
