/*
 * Tests the tracking classes directly, without the UI. It covers IVW codes and how content is
 * matched to a path, the date strings, the rule that a page view is built before it is tracked and
 * only on the main thread, both opt-outs, and the Parcel round trip of the tracking data. Results
 * are read from Robolectric's ShadowLog under the trackers' tags. No activity is launched, so no
 * cleanup is needed.
 */
package de.zennoza.topnews.tracking;

import android.app.Application;
import android.os.Parcel;

import de.zennoza.topnews.TopNewsDriver;
import de.zennoza.topnews.activity.InfoActivity;
import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.util.json.ArticleJsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static de.zennoza.topnews.tracking.IVWData.Content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules that tracking rests on: codes, dates, the build order and the opt-outs. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    /**
     * The video player code differs from the plain news code in its second and last segments. An
     * IVWData that was never built throws IllegalStateException instead of returning a code.
     */
    @Test
    public void ivwCodesFollowFormatAndContent() {
        assertEquals("fol_top_aa_1-1-1-2-2-1-2-1", IVWData.createData(Content.NEWS).getIVWCode());
        assertEquals("fol_top_aa_1-3-1-2-2-1-2-2", IVWData.createDataForVideoPlayer(Content.SPORTS).getIVWCode());
        assertEquals("fol_top_aa_1-1-1-2-2-1-2-501", IVWData.createData(Content.FAMILY_CHILDREN_LIFEGUIDE_FOCUS_SCHULE).getIVWCode());
        try {
            new IVWData().getIVWCode();
            fail("an unbuilt code");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Matching ignores case and a missing leading slash. A deeper path such as baby under health
     * wins over its parent. `/sportwagen` still maps to SPORTS, so a prefix without a segment
     * boundary counts. An unknown path, or null, falls back to OTHER_MONO.
     */
    @Test
    public void contentIsMatchedByTheFirstFittingPath() {
        assertEquals(Content.FAMILY_CHILDREN_LIFEGUIDE_REST, Content.getByAppContent("/Gesundheit/Baby/x"));
        assertEquals(Content.HEALTH, Content.getByAppContent("/gesundheit/diabetes"));
        assertEquals(Content.FASHION_BEAUTY, Content.getByAppContent("kultur/mode/herbst"));
        assertEquals(Content.ART_CULTURE_LITERATURE, Content.getByAppContent("/kultur/buecher"));
        assertEquals(Content.COMPUTER, Content.getByAppContent("/digital/computer/x"));
        assertEquals(Content.TELECOMMUNICATION_INTERNETSERVICES, Content.getByAppContent("/digital/sonstiges"));
        assertEquals(Content.SPORTS, Content.getByAppContent("/sportwagen"));
        assertEquals(Content.NEWS, Content.getByAppContent("/politik/ausland"));
        assertEquals(Content.OTHER_MONO, Content.getByAppContent("/unbekannt"));
        assertEquals(Content.OTHER_MONO, Content.getByAppContent(null));
    }

    @Test
    public void datesAreFormattedForTracking() {
        // 14 May 2026, noon UTC: a Thursday in calendar week 20 of the second quarter
        final long noon = 1778760000000L;
        // The format is yyMMdd, then the day, calendar week, month, quarter and four-digit year,
        // each with its own prefix.
        assertEquals("260514_d14_cw20_m05_q2_y2026", TrackingUtils.getFormattedDate(noon));
        // The year's last day is expected in calendar week 53 and quarter 4.
        assertEquals("261231_d31_cw53_m12_q4_y2026", TrackingUtils.getFormattedDate(1798718400000L));
        // `getPageDate` takes seconds, not milliseconds, hence the division by 1000. It yields
        // MM/dd/yyyy.
        assertEquals("05/14/2026", TrackingUtils.getPageDate(noon / 1000));
        assertNull(TrackingUtils.getPageDate(null));
    }

    /**
     * `track` before the IVW half is set throws IllegalStateException. With the first flag false,
     * setting the IVW data sends nothing until `track` is called. With the flag true, setting it
     * sends at once. The combination with the last flag true is rejected for MainActivity. Setting
     * the data off the main thread throws IllegalThreadStateException.
     */
    @Test
    public void pageViewsAreTrackedOnceBuiltAndOnlyOnTheUiThread() throws Exception {
        final PageViewTrackingData data = PageViewTrackingData.createMiscData(false, InfoActivity.class, Categories.PRODUCT_INFO, true);
        try {
            data.track();
            fail("tracked without IVW data");
        } catch (IllegalStateException expected) {
        }
        data.setIVWDataForProductInfo();
        assertTrue(TopNewsDriver.pageViews().isEmpty());
        data.track();
        assertEquals(1, TopNewsDriver.pageViews().size());
        assertTrue(TopNewsDriver.pageViews().get(0).contains("pageName=informationen"));

        // tracking immediately sends as soon as both halves are set
        PageViewTrackingData.createMiscData(true, MainActivity.class, Categories.HOME, false).setIVWData();
        assertEquals(2, TopNewsDriver.pageViews().size());
        assertTrue(TopNewsDriver.pageViews().get(1).contains("pageName=home"));

        try {
            PageViewTrackingData.createMiscData(false, MainActivity.class, Categories.HOME, true);
            fail("no page name for MainActivity");
        } catch (IllegalArgumentException expected) {
        }

        // An exception in another thread would not fail the test, so the worker stores it for the
        // main thread to check after `join`.
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        final Thread worker = new Thread(() -> {
            try {
                PageViewTrackingData.createMiscData(false, InfoActivity.class, Categories.PRODUCT_INFO, true).setIVWData();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        worker.join();
        assertTrue(thrown.get() instanceof IllegalThreadStateException);
    }

    /**
     * Opting out of analytics is itself logged as an event. After that, page views no longer reach
     * the data layer, but the measurement session still gets its entry. `init` reads the stored
     * choice back, and opting in is logged as well.
     */
    @Test
    public void theAnalyticsOptOutStopsTheDataLayerAndPersists() {
        final Application app = RuntimeEnvironment.getApplication();
        AnalyticsTracker.trackAndSetOptOut(app, true);
        assertTrue(String.join("\n", TopNewsDriver.logged("DataLayer")).contains("eventAction=optout"));
        // Clearing the log leaves only the entries written after the opt-out.
        ShadowLog.clear();
        PageViewTrackingData.createMiscData(true, InfoActivity.class, Categories.PRODUCT_INFO, true).setIVWDataForProductInfo();
        AnalyticsTracker.trackPageView(null);
        assertTrue(TopNewsDriver.logged("DataLayer").isEmpty());
        assertEquals(1, TopNewsDriver.logged("IOLSession").size());

        AnalyticsTracker.init(app);
        assertTrue(AnalyticsTracker.isOptOut());
        AnalyticsTracker.trackAndSetOptOut(app, false);
        assertTrue(String.join("\n", TopNewsDriver.logged("DataLayer")).contains("eventAction=optin"));
        assertFalse(AnalyticsTracker.isOptOut());
    }

    /**
     * Turning measurement off stops the session entries while the data layer still logs the page
     * view. `init` re-reads the stored setting, so the session stays silent until measurement is
     * enabled again.
     */
    @Test
    public void theMeasurementOptOutEndsTheSessionAndPersists() {
        final Application app = RuntimeEnvironment.getApplication();
        IVWTracker.setTrackingEnabled(app, false);
        PageViewTrackingData.createMiscData(true, InfoActivity.class, Categories.PRODUCT_INFO, true).setIVWDataForProductInfo();
        assertTrue(TopNewsDriver.logged("IOLSession").isEmpty());
        assertEquals(1, TopNewsDriver.pageViews().size());

        IVWTracker.init(app);
        PageViewTrackingData.createMiscData(true, InfoActivity.class, Categories.PRODUCT_INFO, true).setIVWDataForProductInfo();
        assertTrue(TopNewsDriver.logged("IOLSession").isEmpty());

        IVWTracker.setTrackingEnabled(app, true);
        PageViewTrackingData.createMiscData(true, InfoActivity.class, Categories.PRODUCT_INFO, true).setIVWDataForProductInfo();
        assertEquals(1, TopNewsDriver.logged("IOLSession").size());
    }

    /**
     * Values come back from the Parcel as strings, so the expected map holds each original value's
     * `toString`. The page name is rebuilt from the parent's path element and the lower-cased
     * headline: `politik` and `Titel` become `/politik/titel`.
     */
    @Test
    public void trackingDataComesBackWholeFromAParcel() throws Exception {
        final AnalyticsData data = new AnalyticsData();
        data.setData(new ArticleJsonHelper(new JSONObject("{\"id\":7,\"headline\":\"Titel\",\"parents\":[{\"name\":\"Politik\",\"pathelement\":\"politik\"}]}")));
        data.putData("pageCount", 3);
        final Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The read has to start at position 0, where the write began.
        parcel.setDataPosition(0);
        final AnalyticsData copy = AnalyticsData.CREATOR.createFromParcel(parcel);

        final Map<String, Object> expected = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.getDataMap().entrySet()) {
            expected.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        assertEquals(expected, copy.getDataMap());
        assertEquals("/politik/titel", copy.getPageName());

        final Parcel element = Parcel.obtain();
        new TrackingElementJsonHelper(null).writeToParcel(element, 0);
        element.setDataPosition(0);
        // A helper built from null is written and read back as an empty JSON object.
        assertEquals("{}", TrackingElementJsonHelper.CREATOR.createFromParcel(element).toString());
    }
}
