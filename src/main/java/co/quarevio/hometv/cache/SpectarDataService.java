/*
 * Periodic response cache for APIRequests, run by BackgroundService. registerRequest adds an
 * entry, fetches it at once and returns the entry's Value holder; each response handler overwrites
 * that holder with a new ResponseData. run is repeated every REPEAT_DELAY and refetches the
 * entries whose lifetime has run out, so a refetch can come up to a minute late. For example, a 90
 * s lifetime fetched at 0 and checked at 60 and 120 s is refetched at 120 s.
 */
package co.quarevio.hometv.cache;

import co.quarevio.hometv.rest.APIRequest;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.utilities.Value;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Response cache of registered API requests: each request is made when registered and again
 * whenever its response is older than its lifetime; the holder returned by registerRequest
 * always has the latest response.
 */
public class SpectarDataService extends BackgroundService {

    /** How often the lifetimes are checked: one minute. */
    private static final long REPEAT_DELAY = 60 * 1000;

    /**
     * fetchedAt marks when the request was last sent, not when it was answered, so a slow answer
     * does not push back the next refetch.
     */
    private static class Entry {
        APIRequest request;
        long lifetime;
        long fetchedAt;
        /**
         * Final and handed to callers, so they keep the same holder across every refetch.
         */
        final Value<ResponseData> response = new Value<ResponseData>();
    }

    private final List<Entry> mEntries = new ArrayList<Entry>();

    public Value<ResponseData> registerRequest(APIRequest request, int lifetimeMs) {
        Entry entry = new Entry();
        entry.request = request;
        entry.lifetime = lifetimeMs;
        // Shares its lock with run, which iterates the list, so an add cannot happen in the middle
        // of that loop.
        synchronized (mEntries) {
            mEntries.add(entry);
        }
        // The first fetch happens outside the lock, right after the entry is visible to run.
        fetch(entry);
        return entry.response;
    }

    private void fetch(final Entry entry) {
        entry.fetchedAt = System.currentTimeMillis();
        entry.request.setResponseHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                entry.response.set(new ResponseData(statusCode, headers, content));
            }

            @Override
            public void onSuccess(String content) {
                entry.response.set(new ResponseData(200, null, content));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure also replaces the holder, so callers see the error rather than the
                // last good response.
                entry.response.set(new ResponseData(error, content));
            }
        });
        entry.request.execute();
    }

    @Override
    protected void run(boolean firstExecution) {
        long now = System.currentTimeMillis();
        synchronized (mEntries) {
            for (Entry entry : mEntries) {
                // An entry with a lifetime of zero or less is refetched on every run.
                if (now - entry.fetchedAt >= entry.lifetime) {
                    fetch(entry);
                }
            }
        }
    }

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }
}
