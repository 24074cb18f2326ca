/*
 * Drives the app's media through TopNewsDriver against the news service that NewsServiceStandIn
 * runs on port 8765: the image gallery, the external video and image viewers, and the links inside
 * an article's text. Each test starts MainActivity, waits on the main looper until the needed page
 * has loaded, taps views and reads the intents the activity started. Toasts and tracker log
 * entries are checked too. `getNextStartedActivity` removes the intent it returns, so each call
 * sees only what was started after the previous call.
 */
package de.zennoza.topnews;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zennoza.topnews.activity.GalleryActivity;
import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.fragment.PageFragment;
import de.zennoza.topnews.util.StringUtils;
import de.zennoza.topnews.util.json.VideoJsonHelper;
import de.zennoza.topnews.view.ArticleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static de.zennoza.topnews.TopNewsDriver.launch;
import static de.zennoza.topnews.TopNewsDriver.logged;
import static de.zennoza.topnews.TopNewsDriver.page;
import static de.zennoza.topnews.TopNewsDriver.showPage;
import static de.zennoza.topnews.TopNewsDriver.startMain;
import static de.zennoza.topnews.TopNewsDriver.text;
import static de.zennoza.topnews.TopNewsDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 11: the gallery, videos and images, and the links in the text. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Pauses, stops and destroys every activity started through `launch` that is still alive, so
     * pages of one test are not left waiting on loads while the next test runs.
     */
    @After
    public void destroyActivities() {
        TopNewsDriver.destroyAll();
    }

    /**
     * Page 2 of the home feed holds the gallery article. Tapping either the thumbnail strip or the
     * article image starts GalleryActivity, and the second intent is used to open the gallery. One
     * tap on an image hides the action bar and the caption boxes. A second tap shows them again.
     */
    @Test
    public void theGalleryPagesThroughItsImagesAndATapTogglesTheOverlay() {
        final MainActivity activity = startMain().get();
        final PageFragment page = showPage(activity, 2);
        final View thumbs = view(page, R.id.galleryThumbsContainer);
        // The thumbnails become visible only once the gallery data has loaded, so the test waits
        // for that before it taps.
        NewsServiceStandIn.waitUntil("the thumbnails", () -> thumbs.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(page, R.id.galleryIcon).getVisibility());
        thumbs.performClick();
        // This pops the thumbnail tap's intent, so the next `getNextStartedActivity` returns only
        // the image tap's intent.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(page, R.id.newsImageView).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();

        // The gallery is opened with the intent the app built, so it receives the same data as on
        // a device.
        final GalleryActivity gallery = launch(GalleryActivity.class, intent).get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertImage(gallery, 0, "Nebel am Morgen", "Foto: Leserin A.");
        pager.setCurrentItem(1);
        assertImage(gallery, 1, "Laub im Park", "Foto: Leser B.");
        // This jumps from position 1 to 3 without passing 2. `assertImage` waits until the pager
        // has created that fragment and its bitmap has loaded.
        pager.setCurrentItem(3);
        // A null credit means the credit view must be GONE, not merely empty.
        assertImage(gallery, 3, "Abendrot über dem See", null);

        galleryPage(gallery, 3).findViewById(R.id.galleryImage).performClick();
        // Advancing the clock by 1000 ms lets anything the tap posted with a delay run before the
        // visibility checks.
        NewsServiceStandIn.advance(1000);
        assertFalse(gallery.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, galleryPage(gallery, 3).findViewById(R.id.imageSubTextBox).getVisibility());
        // Page 2 is still attached as page 3's neighbour, so this checks that hiding the overlay
        // also reaches kept pages, not only the tapped one.
        assertEquals(View.INVISIBLE, galleryPage(gallery, 2).findViewById(R.id.imageSubTextBox).getVisibility());
        galleryPage(gallery, 3).findViewById(R.id.galleryImage).performClick();
        NewsServiceStandIn.advance(1000);
        assertTrue(gallery.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, galleryPage(gallery, 3).findViewById(R.id.imageSubTextBox).getVisibility());
    }

    /**
     * Page 3 carries a video article. The test first checks the video player intent and its
     * tracking, then the image viewer from page 0. Next it checks the toast shown when no app can
     * open a file, and last a video entry without a file.
     */
    @Test
    public void videosAndImagesOpenInTheirAppsAndAreTracked() throws Exception {
        final MainActivity activity = startMain().get();
        final PageFragment video = showPage(activity, 3);
        final View videoIcon = view(video, R.id.videoIcon);
        NewsServiceStandIn.waitUntil("the video's image", () -> videoIcon.getVisibility() == View.VISIBLE);

        view(video, R.id.newsImageView).performClick();
        final Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        // The URL points at the local service's port, so the video address comes from the loaded
        // article data.
        assertEquals("http://localhost:8765/videos/tor.mp4", player.getDataString());
        assertTrue(String.join("\n", logged("DataLayer")).contains("eventCategory=Video"));
        // The code logged here equals the one `createDataForVideoPlayer(Content.SPORTS)` yields in
        // TrackingRulesTest.
        assertTrue(String.join("\n", logged("IOLSession")).contains("VideoPlay fol_top_aa_1-3-1-2-2-1-2-2"));

        final ImageView image = view(page(activity, 0), R.id.newsImage);
        // The viewer is only opened after the bitmap has arrived, so the test waits for it first.
        NewsServiceStandIn.waitUntil("the first image", () -> image.getDrawable() instanceof BitmapDrawable);
        view(page(activity, 0), R.id.newsImageView).performClick();
        final Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", viewer.getType());
        assertEquals("http://localhost:8765/images/wahl/mdpi.png", viewer.getDataString());
        assertTrue(String.join("\n", TopNewsDriver.pageViews()).contains("pageCategory=einzelfoto"));

        // With `checkActivities(true)`, Robolectric fails `startActivity` when no activity
        // resolves the intent, so the app's no-app path runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(video, R.id.newsImageView).performClick();
        assertEquals("Keine App zum Öffnen gefunden.", ShadowToast.getTextOfLatestToast());

        // a video without its file opens nothing
        ((ArticleView) ((ViewGroup) view(video, R.id.articleContainer)).getChildAt(0)).setVideoJsonHelper(new VideoJsonHelper(new JSONObject().put("type", "videoteaser")));
        // The helper now holds only a type, with no file, so the tap must start nothing.
        view(video, R.id.newsImageView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Page 0's text has two links. The external one opens the browser and is tracked by its host.
     * The one to an article opens the news app with the article id as the last path segment. A
     * site link that names no article goes to the browser. When nothing can open the article link,
     * a toast reports the missing store.
     */
    @Test
    public void linksOpenTheNewsAppOrTheBrowser() {
        final MainActivity activity = startMain().get();
        final TextView text = view(page(activity, 0), R.id.newsText);
        final ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The test relies on index 0 being the article link and index 1 the external one, as the
        // assertions below show.
        assertEquals(2, links.length);

        links[1].onClick(text);
        final Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/wahlbericht", browser.getDataString());
        assertTrue(String.join("\n", logged("DataLayer")).contains("eventAction=www.example.org"));

        links[0].onClick(text);
        final Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("102", article.getData().getLastPathSegment());

        // a link to the site that names no article opens in the browser
        final Spanned section = StringUtils.createClickableSpanned(activity, "<a href=\"http://json.zennoza.de/politik/\">Politik</a>");
        section.getSpans(0, section.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals("http://json.zennoza.de/politik/", shadowOf(activity).getNextStartedActivity().getDataString());

        // without the news app, its store page is opened; without a store, a toast says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        links[0].onClick(text);
        assertEquals("Google Play ist auf diesem Gerät nicht verfügbar.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * `android:switcher:<pager id>:<position>` is the tag FragmentPagerAdapter gives its
     * fragments. This returns that fragment's root view.
     */
    private static View galleryPage(GalleryActivity gallery, int position) {
        return gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.galleryPager + ":" + position).getView();
    }

    /**
     * Waits until the page's ImageView holds a decoded bitmap, then checks the caption. When
     * `credit` is null, the credit view must be hidden entirely.
     */
    private static void assertImage(GalleryActivity gallery, int position, String caption, String credit) {
        NewsServiceStandIn.waitUntil("gallery image " + position, () -> galleryPage(gallery, position) != null
                && ((ImageView) galleryPage(gallery, position).findViewById(R.id.galleryImage)).getDrawable() instanceof BitmapDrawable);
        final View page = galleryPage(gallery, position);
        assertEquals(caption, text(page, R.id.galleryImageText));
        if (credit == null) {
            assertEquals(View.GONE, page.findViewById(R.id.galleryImageCredit).getVisibility());
        } else {
            assertEquals(credit, text(page, R.id.galleryImageCredit));
        }
    }
}
