/*
 * Checks that page views reach both trackers: the data layer entries under the log tag `DataLayer`
 * (filtered by `pageViews`) and the measurement session entries under `IOLSession`. The first test
 * follows the home feed's first two articles. The second test follows the info screen.
 */
package de.zennoza.topnews;

import android.content.Intent;

import de.zennoza.topnews.activity.InfoActivity;
import de.zennoza.topnews.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static de.zennoza.topnews.TopNewsDriver.logged;
import static de.zennoza.topnews.TopNewsDriver.pageViews;
import static de.zennoza.topnews.TopNewsDriver.showPage;
import static de.zennoza.topnews.TopNewsDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: page views reach the measurement session and the data layer. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @After
    public void destroyActivities() {
        TopNewsDriver.destroyAll();
    }

    /**
     * The first article is reached by a launcher start, so its entry names the direct traffic
     * source. The second article, reached by swiping, has `trafficSource=null`. Exactly one
     * session entry exists after the first page view.
     */
    @Test
    public void articlePageViewsAreTrackedAndTheAppStartOnlyOnce() {
        final MainActivity activity = startMain().get();
        NewsServiceStandIn.waitUntil("the first page view", () -> pageViews().size() == 1);
        final String first = pageViews().get(0);
        // The page name joins the section path with the lower-cased headline.
        assertTrue(first, first.contains("pageName=/politik/ausland/wahl/knappes ergebnis in der hauptstadt"));
        assertTrue(first, first.contains("pageIVW_AGOF=fol_top_aa_1-1-1-2-2-1-2-1"));
        assertTrue(first, first.contains("trafficSource=Direkteingabe/Bookmark"));
        assertTrue(first, first.contains("appTimeFrame=home"));
        assertEquals(1, logged("IOLSession").size());
        assertTrue(logged("IOLSession").get(0).contains("ViewAppeared fol_top_aa_1-1-1-2-2-1-2-1"));

        showPage(activity, 1);
        NewsServiceStandIn.waitUntil("the second page view", () -> pageViews().size() == 2);
        final String second = pageViews().get(1);
        assertTrue(second, second.contains("pageName=/politik/parlament/haushalt in drei lesungen beschlossen"));
        assertTrue(second, second.contains("trafficSource=null"));
    }

    /**
     * Launching InfoActivity logs its page view synchronously, so no waiting on the looper is
     * needed.
     */
    @Test
    public void infoScreensAreTrackedAsProductInformation() {
        TopNewsDriver.launch(InfoActivity.class, new Intent());
        final List<String> pageViews = pageViews();
        assertEquals(1, pageViews.size());
        assertTrue(pageViews.get(0), pageViews.get(0).contains("pageName=informationen"));
        assertTrue(pageViews.get(0), pageViews.get(0).contains("pageCategory=angebotsinformation"));
        assertTrue(logged("IOLSession").get(0).contains("fol_top_aa_1-1-1-2-2-1-2-20"));
    }
}
