/*
 * Empty default callbacks, so a subclass overrides only the stages it follows: start, progress and
 * end.
 */
package co.quarevio.hometv.epg;

/**
 * Follows an AsyncTask's stages; every callback does nothing unless overridden.
 */
public abstract class AsyncTaskObserver {

    public void onPreExecute() {
    }

    /**
     * @param progress the share of the work done, in percent (0 to 100)
     */
    public void onProgressUpdate(float progress) {
    }

    public void onPostExecute() {
    }
}
