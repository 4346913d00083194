package task;

import android.os.AsyncTask;

/**
 * Work off the main thread with its result back on it: the callers' inner classes override doInBackground,
 * onPreExecute, onPostExecute, onProgressUpdate and onCancelled as public methods.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
