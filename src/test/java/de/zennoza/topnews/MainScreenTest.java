/*
 * Runs MainActivity in Robolectric against NewsServiceStandIn and reads the screen through
 * TopNewsDriver's helpers, for example page, pager, showPage and text. Several tests stop the
 * service partway to reach error states and restart it in a finally block, so later steps and
 * later tests find it running again. The JSON cache and the image cache are checked through new
 * instances over the same folders, and the preference lastCacheClear controls when a start clears
 * the JSON cache.
 */
package de.zennoza.topnews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.fragment.PageFragment;
import de.zennoza.topnews.resource.Constants;
import de.zennoza.topnews.util.data.ImageCache;
import de.zennoza.topnews.util.data.JsonCache;
import de.zennoza.topnews.view.ArticleContainerView;
import de.zennoza.topnews.view.ArticleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static de.zennoza.topnews.TopNewsDriver.HOME_HEADLINES;
import static de.zennoza.topnews.TopNewsDriver.find;
import static de.zennoza.topnews.TopNewsDriver.page;
import static de.zennoza.topnews.TopNewsDriver.pager;
import static de.zennoza.topnews.TopNewsDriver.showPage;
import static de.zennoza.topnews.TopNewsDriver.startMain;
import static de.zennoza.topnews.TopNewsDriver.text;
import static de.zennoza.topnews.TopNewsDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6, 13 and 14: the pager of top news, its timespans, menu and caches. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void destroyActivities() {
        // Destroys every activity that TopNewsDriver started, so none of them runs on into the
        // next test.
        TopNewsDriver.destroyAll();
    }

    /**
     * The image of the first home article, used to look it up in the image cache once it has
     * loaded.
     */
    private static final String FIRST_IMAGE = "http://localhost:8765/images/wahl/16x9_mdpi.png";

    @Test
    public void showsTheSevenTopArticlesOfTheHomeFeed() {
        // Page 0 is checked field by field here, while the loop below checks only the headlines of
        // pages 1 to 6.
        final MainActivity activity = startMain().get();
        final View first = page(activity, 0).getView();
        assertEquals("Wahl", text(first, R.id.overhead));
        assertEquals(HOME_HEADLINES[0], text(first, R.id.headline));
        assertTrue(text(first, R.id.timestamp).endsWith(" Uhr"));
        assertEquals("Nach einer langen Nacht steht das Ergebnis fest.", text(first, R.id.prefix));
        assertTrue(text(first, R.id.newsText).startsWith("Mit wenigen hundert Stimmen"));
        assertEquals("Foto: Bildagentur Nord", text(first, R.id.imageCredit));
        assertEquals("Anna Berger, Jonas Keller", text(first, R.id.authors));
        // The indicator and the animated right arrow show that more pages follow.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circlePageIndicator).getVisibility());
        assertNotNull(activity.findViewById(R.id.arrow_right).getAnimation());
        // the loaded pages are revealed one by one, every two seconds
        NewsServiceStandIn.advance(10000);
        assertEquals(View.VISIBLE, view(page(activity, 3), R.id.articleScrollView).getVisibility());

        // Together with page 0 this covers seven headlines, all of HOME_HEADLINES in the order of
        // the feed.
        for (int i = 1; i < 7; i++) {
            assertEquals(HOME_HEADLINES[i], showPage(activity, i).getHeadline());
        }
        final ImageView image = (ImageView) first.findViewById(R.id.newsImage);
        // Images load apart from the article text, so the test waits for the BitmapDrawable
        // instead of checking it at once.
        NewsServiceStandIn.waitUntil("the first image", () -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void failuresShowPlaceholders() {
        // Starting and then stopping the service makes sure it is down before the launch, so the
        // feed request fails.
        NewsServiceStandIn.start();
        NewsServiceStandIn.stop();
        try {
            // Launched directly rather than through startMain, since the feed is meant to fail
            // here.
            final MainActivity failed = TopNewsDriver.launch(MainActivity.class, TopNewsDriver.launcherIntent()).get();
            // After the failure the pager is hidden and replaced by the placeholder.
            NewsServiceStandIn.waitUntil("the feed's placeholder", () -> pager(failed).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, failed.findViewById(R.id.mainPlaceholder).getVisibility());
            assertEquals(View.GONE, failed.findViewById(R.id.mainProgressBar).getVisibility());
        } finally {
            NewsServiceStandIn.start();
        }

        final MainActivity activity = startMain().get();
        // The feed is already loaded at this point, and only the later article request for page 4
        // meets the stopped service.
        NewsServiceStandIn.stop();
        try {
            pager(activity).setCurrentItem(4);
            // Both the scroll view and the progress bar must be gone, so the placeholder is
            // checked only after loading has finished with a failure.
            NewsServiceStandIn.waitUntil("the page's placeholder",
                    () -> page(activity, 4) != null && view(page(activity, 4), R.id.articleScrollView).getVisibility() == View.GONE
                            && view(page(activity, 4), R.id.articleProgressBar).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, view(page(activity, 4), R.id.articlePlaceholder).getVisibility());
        } finally {
            NewsServiceStandIn.start();
        }
    }

    @Test
    public void draggingOnTheLastPageAsksForAnotherTimespan() {
        final MainActivity activity = startMain().get();
        final CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.circlePageIndicator);
        pager(activity).setCurrentItem(5);
        // On the sixth of seven pages a scroll shows no toast.
        indicator.onPageScrolled(5, 0f, 0);
        assertNull(ShadowToast.getLatestToast());

        pager(activity).setCurrentItem(6);
        // The drag state is reported before the scroll, and that order lets the last page show the
        // hint toast.
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        indicator.onPageScrolled(6, 0f, 0);
        assertEquals("Oben einen anderen Zeitraum wählen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpinnerSwitchesToARankingFeedAndHomeReturnsToTheFirstPage() {
        final MainActivity activity = startMain().get();
        // Leaving page 0 first lets the test see that the switch returns to the first page.
        showPage(activity, 3);

        // Spinner position 2 is TIMESPAN._24H through getByPos.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        // URL 0 present and URL 5 null means a feed of exactly five articles has replaced the home
        // feed of seven.
        NewsServiceStandIn.waitUntil("the ranking feed", () -> activity.getArticleURL(0) != null && activity.getArticleURL(5) == null);
        assertEquals(Constants.TIMESPAN._24H, activity.getTimespan());
        assertEquals(0, pager(activity).getCurrentItem());

        // the five articles of the last 24 hours, in the order of how often they were read
        final Set<String> shown = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            final int position = i;
            pager(activity).setCurrentItem(i);
            // Ids are compared because the feed's article address and the page's share address
            // have different forms but end in the same _id_ number.
            NewsServiceStandIn.waitUntil("page " + i + " of the ranking", () -> idOf(activity.getArticleURL(position)).equals(idOf(page(activity, position).getShareUrl())));
            shown.add(page(activity, i).getHeadline());
        }
        // A set is used because the ranking may order these five differently from the home feed.
        assertEquals(new HashSet<>(Arrays.asList(HOME_HEADLINES).subList(0, 5)), shown);

        pager(activity).setCurrentItem(5);
        // Position 5 is outside the five-article feed, so that page ends with its placeholder and
        // no progress bar.
        NewsServiceStandIn.waitUntil("the empty page", () -> page(activity, 5) != null
                && view(page(activity, 5), R.id.articlePlaceholder).getVisibility() == View.VISIBLE
                && view(page(activity, 5), R.id.articleProgressBar).getVisibility() == View.GONE);

        // Up from the action bar jumps back to page 0.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void aTimespanChosenRightAfterTheListArrivesLoadsItsFeed() {
        NewsServiceStandIn.start();
        // Only the home feed's first address is awaited, so the spinner choice comes before the
        // pages have finished loading.
        final MainActivity activity = TopNewsDriver.launch(MainActivity.class, TopNewsDriver.launcherIntent()).get();
        NewsServiceStandIn.waitUntil("the home feed", () -> activity.getArticleURL(0) != null);

        // Position 1 is TIMESPAN._6H.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        // the three articles of the last 6 hours
        NewsServiceStandIn.advanceUntil("the 6 hours feed", () -> activity.getArticleURL(0) != null && activity.getArticleURL(3) == null);
        NewsServiceStandIn.advanceUntil("its first page", () -> idOf(activity.getArticleURL(0)).equals(idOf(page(activity, 0).getShareUrl())));
        // articles 101 to 107 are the home feed's in its order
        assertEquals(HOME_HEADLINES[Integer.parseInt(idOf(activity.getArticleURL(0))) - 101], page(activity, 0).getHeadline());
        assertEquals(View.VISIBLE, view(page(activity, 0), R.id.articleScrollView).getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void aMultiPageArticleAppendsItsPagesAtTheBottom() {
        final MainActivity activity = startMain().get();
        final PageFragment page = showPage(activity, 1);
        final ArticleContainerView container = view(page, R.id.articleContainer);
        final ScrollView scrollView = view(page, R.id.articleScrollView);

        // the first page fits the screen, so the second one follows at once
        NewsServiceStandIn.waitUntil("the second page", () -> articleViews(container) == 2);
        // The loading text already announces the last of three pages while two are shown.
        assertEquals("Lade Seite 3 von 3\u2026", text(container, R.id.loadingText));

        NewsServiceStandIn.stop();
        try {
            // With the service stopped, scrolling to the bottom asks for page 3, and that request
            // fails.
            scrollToBottom(scrollView);
            NewsServiceStandIn.waitUntil("the error text", () -> lastChild(container) instanceof TextView
                    && ((TextView) lastChild(container)).getText().toString().startsWith("Die Seite konnte nicht geladen werden"));
        } finally {
            NewsServiceStandIn.start();
        }
        // Scrolling up and back down again makes the container ask for the failed page once more.
        scrollView.scrollTo(0, 0);
        scrollToBottom(scrollView);
        NewsServiceStandIn.waitUntil("the third page", () -> articleViews(container) == 3);
        assertTrue(((ArticleView) lastChild(container)).getHeadline().startsWith("Haushalt"));
        assertEquals("Clara Vogt", text(lastChild(container), R.id.authors));
        // After success both the loading text and the error text have been removed from the
        // container.
        assertNull(container.findViewById(R.id.loadingText));
        assertNull(find(container, activity.getString(R.string.loading_subpage_error)));
    }

    @Test
    public void shareOpensAChooserWithHeadlineAndAddress() {
        final MainActivity activity = startMain().get();
        // Clearing the log first means the DataLayer check sees only the lines written by the
        // share.
        ShadowLog.clear();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));

        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Eine Nachricht aus der Top-Nachrichten-App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the headline, one space, then the article's address.
        assertEquals(HOME_HEADLINES[0] + " http://www.zennoza.de/politik/ausland/wahl-ergebnis_id_101.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(String.join("\n", TopNewsDriver.logged("DataLayer")).contains("eventAction=share"));
    }

    @Test
    public void refreshClearsTheJsonCacheAndReloads() {
        final MainActivity activity = startMain().get();
        final String url = activity.getArticleURL(0);
        // The article JSON is in the cache before the refresh, so the null check below shows that
        // the refresh removed it.
        assertNotNull(MainActivity.getJsonCache().getJsonFromCache(url));

        final long before = System.currentTimeMillis();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
        // The entry is gone immediately after the click, so the clearing does not wait for the
        // reload.
        assertNull(MainActivity.getJsonCache().getJsonFromCache(url));
        assertTrue(prefs().getLong("lastCacheClear", 0) >= before);

        NewsServiceStandIn.waitUntil("the reloaded article", () -> MainActivity.getJsonCache().getJsonFromCache(url) != null);
        TopNewsDriver.waitForArticle(activity, 0);
    }

    @Test
    public void aStartMoreThanFiveMinutesAfterTheLastClearingClearsTheJsonCache() throws Exception {
        // the first start has no time of a clearing yet, so it clears and stores one
        final long first = System.currentTimeMillis();
        // Each startMain below creates a new MainActivity start that decides about clearing again.
        startMain();
        assertTrue(prefs().getLong("lastCacheClear", 0) >= first);

        final String key = "http://localhost:8765/kept.json";
        // Adds an entry that is not an article, so it stays only if the start does not clear the
        // cache.
        new JsonCache(RuntimeEnvironment.getApplication()).addJsonToCache(key, new JSONObject("{\"a\":1}"));
        final long fourMinutesAgo = System.currentTimeMillis() - 4 * 60000L;
        prefs().edit().putLong("lastCacheClear", fourMinutesAgo).commit();
        startMain();
        assertNotNull(new JsonCache(RuntimeEnvironment.getApplication()).getJsonFromCache(key));
        // A start that does not clear leaves the stored time unchanged.
        assertEquals(fourMinutesAgo, prefs().getLong("lastCacheClear", 0));

        // Six minutes ago is beyond the limit, so this start clears the cache and stores a new
        // time; the two cases together bracket the limit between four and six minutes.
        prefs().edit().putLong("lastCacheClear", System.currentTimeMillis() - 6 * 60000L).commit();
        final long before = System.currentTimeMillis();
        startMain();
        assertNull(new JsonCache(RuntimeEnvironment.getApplication()).getJsonFromCache(key));
        assertTrue(prefs().getLong("lastCacheClear", 0) >= before);
    }

    @Test
    public void rotationKeepsTimespanPageArticlesAndScrollWithoutLoading() throws Exception {
        // The stored code 7d is turned into TIMESPAN._7D through getByCode when the screen starts.
        prefs().edit().putString("pref_key_timespan", "7d").commit();
        final ActivityController<MainActivity> controller = startMain();
        final PageFragment before = showPage(controller.get(), 1);
        final ScrollView scrollView = view(before, R.id.articleScrollView);
        scrollView.scrollTo(0, 100);
        final String headline = before.getHeadline();
        // Waiting for page 4 lets the loads around the current page finish, so the request count
        // below holds steady before the rotation.
        TopNewsDriver.waitForArticle(controller.get(), 4);
        final long requests = articleRequests();

        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change recreates the activity under the landscape qualifier that was
        // just set.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        final MainActivity rotated = controller.visible().get();
        final ImageView image = view(page(rotated, 1), R.id.newsImage);
        NewsServiceStandIn.waitUntil("the image from the disk cache", () -> image.getDrawable() instanceof BitmapDrawable);
        // Gives posted work such as the restore of the scroll position a moment to run before the
        // checks.
        NewsServiceStandIn.advance(100);

        assertEquals(Constants.TIMESPAN._7D, rotated.getTimespan());
        assertEquals(1, pager(rotated).getCurrentItem());
        assertEquals(headline, page(rotated, 1).getHeadline());
        assertTrue(((ScrollView) view(page(rotated, 1), R.id.articleScrollView)).getScrollY() > 0);
        // An unchanged count of .html requests shows that the articles came from saved state or
        // the caches, not from the service.
        assertEquals(requests, articleRequests());
    }

    @Test
    public void articlesAndImagesComeFromTheCachesWhenSeenAgain() {
        final MainActivity activity = startMain().get();
        // Showing page 1 loads its neighbours as well, including page 0, whose image is awaited
        // next.
        showPage(activity, 1);
        final ImageView image = (ImageView) page(activity, 0).getView().findViewById(R.id.newsImage);
        NewsServiceStandIn.waitUntil("the first image", () -> image.getDrawable() instanceof BitmapDrawable);

        final String url = activity.getArticleURL(0);
        final JsonCache memory = MainActivity.getJsonCache();
        assertNotNull(memory.getJsonFromCache(url));
        // The shared cache of MainActivity answers from memory.
        assertTrue(memory.isMemCached());

        // as after a restart of the app: new caches over the same folders
        final JsonCache jsonCache = new JsonCache(activity);
        assertNotNull(jsonCache.getJsonFromCache(url));
        assertTrue(jsonCache.isDiskCached());
        final ImageCache imageCache = new ImageCache(activity);
        assertNotNull(imageCache.getBitmapFromCache(FIRST_IMAGE));
        assertTrue(imageCache.isDiskCached());
        // An image that was never shown is in neither the memory cache nor the disk cache.
        assertNull(imageCache.getBitmapFromCache("http://localhost:8765/images/unseen/16x9_mdpi.png"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String idOf(String url) {
        // For example a URL ending in _id_101.html gives "101"; null gives "", and a URL without
        // _id_ comes back unchanged.
        return url == null ? "" : url.replaceAll(".*_id_(\\d+).*", "$1");
    }

    private static long articleRequests() throws Exception {
        // Every line of the service log that contains ".html" counts as one article request.
        return Files.readAllLines(Paths.get("target/news-service.log")).stream().filter(l -> l.contains(".html")).count();
    }

    private static int articleViews(ArticleContainerView container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only ArticleView children are counted, so loading and error texts are left out.
            if (container.getChildAt(i) instanceof ArticleView) {
                count++;
            }
        }
        return count;
    }

    private static View lastChild(ArticleContainerView container) {
        // The last child is where the container appends the next page, its loading text or its
        // error text.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static void scrollToBottom(ScrollView scrollView) {
        NewsServiceStandIn.advance(100);
        // Scrolls so that the bottom of the content meets the bottom of the view: with content
        // 2400 high and a view 800 high, y is 1600.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
    }
}

