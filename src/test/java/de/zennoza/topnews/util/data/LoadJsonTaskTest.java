package de.zennoza.topnews.util.data;

import de.zennoza.topnews.NewsServiceStandIn;
import de.zennoza.topnews.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LoadJsonTask against a working and a failing service, with and without its cache. */
@RunWith(RobolectricTestRunner.class)
public class LoadJsonTaskTest {

    private static final String HOME = "http://localhost:8765/home.json";

    @Test
    public void aFailingServiceGivesNullUnlessTheJsonIsCached() {
        NewsServiceStandIn.start();
        final JsonCache cache = new JsonCache(RuntimeEnvironment.getApplication());
        assertTrue(load(cache, HOME).has("contents"));
        assertTrue(cache.getJsonFromCache(HOME).has("contents"));

        NewsServiceStandIn.stop();
        // The service is restarted in finally so a failed assertion cannot leave it stopped for
        // the checks below or for the other test.
        try {
            assertTrue(load(cache, HOME).has("contents"));
            assertNull(load(null, HOME));
            // A cache is given, but it holds no entry for this address, so with the service down
            // there is nothing to return.
            assertNull(load(cache, "http://localhost:8765/uncached.json"));
        } finally {
            NewsServiceStandIn.start();
        }
        // a page that the service lacks is no JSON
        assertNull(load(null, "http://localhost:8765/missing.json"));
        assertNull(load(null, ""));
    }

    @Test
    public void aCacheWhoseFolderCannotBeOpenedKeepsOnlyTheMemory() throws Exception {
        final File blocked = new File(Utils.getDiskCacheDir(RuntimeEnvironment.getApplication()), "json_cache");
        blocked.getParentFile().mkdirs();
        // A plain file now sits where the cache folder would be, so the folder cannot be opened;
        // assertTrue fails if that file already exists.
        assertTrue(blocked.createNewFile());
        NewsServiceStandIn.start();
        final JsonCache cache = new JsonCache(RuntimeEnvironment.getApplication());
        assertTrue(load(cache, HOME).has("contents"));
        assertTrue(cache.getJsonFromCache(HOME).has("contents"));
        cache.clearCache();
        assertNull(cache.getJsonFromCache(HOME));
    }

    private static JSONObject load(JsonCache cache, String url) {
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        // The flag lives in a one-element array because the anonymous task and the lambda may only
        // capture effectively final variables.
        final boolean[] done = new boolean[1];
        new LoadJsonTask(cache) {
            @Override
            protected void onPostExecute(JSONObject json) {
                // The task's own post-execute step runs first, and only then is the result
                // recorded and the flag raised.
                super.onPostExecute(json);
                result.set(json);
                done[0] = true;
            }
        }.execute(url);
        NewsServiceStandIn.waitUntil(url, () -> done[0]);
        return result.get();
    }
}
