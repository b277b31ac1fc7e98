package us.valvalia.graphingcalc.analysis;

import android.os.AsyncTask;

import us.valvalia.graphingcalc.AppData;

/**
 * Runs a sweep from lower to upper in steps of res on a background thread, calling onAnalyze for
 * each x; returns 1 if the listener declined to start, 0 otherwise.
 */
public class AsyncAnalyzer extends AsyncTask<AppData, Double, Integer> {

    public interface AnalyzerEventListener {
        void onAnalyze(double x);
        boolean onAnalyzerStart();
        void onAnalyzerProgress(double progress);
        void onAnalyzerEnd();
        void onAnalyzerReset();
    }

    private boolean running = false;
    private boolean cleared = false;
    // volatile, so the background loop sees a reset made on the UI thread
    private volatile boolean isReset = false;
    private double lower = 0.0, upper = 0.0, res = 0.0;

    private AnalyzerEventListener analyzerEventListener = null;

    public void setAnalyzerEventListener(AnalyzerEventListener listener)
    {
        analyzerEventListener = listener;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void reset()
    {
        isReset = true;
    }

    /**
     * The range is put in order and the step taken by its size, so the sweep runs upward and ends
     * even when a reset takes params that onAnalyzerStart has not cleaned.
     */
    public void setAnalyzerParams(double lower, double upper, double res)
    {
        this.lower = Math.min(lower, upper);
        this.upper = Math.max(lower, upper);
        this.res = Math.abs(res);
    }

    @Override
    protected Integer doInBackground(AppData... params) {

        // cleared is set only by onAnalyzerStart on the UI thread before this runs; with no
        // listener it stays false and nothing is swept.
        if(!cleared) return 1;

        // The sweep keeps its own copy of the params until it takes a reset, so params set just
        // before a reset() cannot finish the old sweep with the new step.
        double from = lower, to = upper, step = res;
        for(double x = from; x <= to; x+= step)
        {
            if(isCancelled()) break;
            // A reset restarts the sweep at lower with whatever params were set last, so the
            // listener can change the range without starting a new task.
            if(isReset)
            {
                if(analyzerEventListener != null) analyzerEventListener.onAnalyzerReset();
                isReset = false;
                from = lower;
                to = upper;
                step = res;
                x = from;
            }

            // onAnalyze runs on the background thread, not the UI thread, so listeners must not
            // touch views from it.
            if(analyzerEventListener != null) analyzerEventListener.onAnalyze(x);
            // Publishes the fraction of the sweep's own span travelled, e.g. lower -20, upper 20,
            // x 0 gives 20/40 = 0.5. When upper equals lower the span is zero and the fraction is
            // NaN or infinite.
            publishProgress((x - from) / (to - from));

        }

        return 0;
    }

    @Override
    protected void onProgressUpdate(Double... values) {

        if(analyzerEventListener != null) analyzerEventListener.onAnalyzerProgress(values[0]);

    }

    @Override
    protected void onPreExecute() {

        running = true;

        if(analyzerEventListener != null) cleared = analyzerEventListener.onAnalyzerStart();
    }

    @Override
    protected void onPostExecute(Integer result) {

        running = false;

        if(analyzerEventListener != null) analyzerEventListener.onAnalyzerEnd();

    }


}
