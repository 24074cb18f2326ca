/*
 * Hosts the main news screen: a ViewPager with one PageFragment per top article, an action-bar
 * spinner that picks the timespan, and a menu for share, refresh, settings and info. Choosing a
 * timespan runs setNewTimespan, which cancels running work, returns to page 0 and starts
 * loadTopNewsJson. Its task fetches the article-list JSON, fills articleUrls and asks the first
 * four registered page fragments to load their main articles. Fragments are registered through
 * setFragment. The page-indexed arrays pageFragments, finishedArticles and couldNotTrack are
 * shared by the pager listener, the load callbacks and the tracking calls. A static executor,
 * handler and two caches are exposed through synchronized getters, and saved instance state
 * restores the timespan, page and article list after a rotation.
 */
package de.zennoza.topnews.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.CirclePageIndicator;

import de.zennoza.topnews.R;
import de.zennoza.topnews.adapter.ViewPagerAdapter;
import de.zennoza.topnews.fragment.PageFragment;
import de.zennoza.topnews.resource.AppStartTypes;
import de.zennoza.topnews.resource.Constants;
import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.Launchable;
import de.zennoza.topnews.tracking.event.ShareEvent;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.data.ImageCache;
import de.zennoza.topnews.util.data.JsonCache;
import de.zennoza.topnews.util.data.LoadJsonTask;
import de.zennoza.topnews.util.json.HomeJsonHelper;
import de.zennoza.topnews.util.json.NriHomeJsonHelper;
import de.zennoza.topnews.util.json.TopNewsHomeJsonHelper;
import de.zennoza.topnews.util.tagmanager.Configuration;
import de.interrogare.lib.IRLSession;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class MainActivity extends BaseSherlockFragmentActivity implements Launchable {

    /**
     * Threads made here run at the lowest priority, so background loading competes less with the
     * UI thread; the factory feeds the cached pool built in onCreate.
     */
    private static final ThreadFactory backgroundThreadFactory = new ThreadFactory() {

        @Override
        public Thread newThread(@NonNull final Runnable r) {
            final Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    };
    /**
     * Created during class initialisation, so it posts to the looper of the thread that first
     * loads the class; loadTopNewsJson posts its delayed page-reveal runnable through it, and
     * getHandler shares it.
     */
    private static final Handler sHandler = new Handler();
    private static final String INSTANCE_STATE_KEY_CURRENT_PAGE = "currentPage";
    private static final String INSTANCE_STATE_KEY_TIMESPAN = "timeSpan";
    private static final String INSTANCE_STATE_KEY_TOP_NEWS = "TopNews";
    private static final String INSTANCE_STATE_KEY_APP_START = "appStart";
    private static final String INSTANCE_STATE_APP_START_TRACKED = "INSTANCE_STATE_APP_START_TRACKED";
    /** preference key of the time the cache was last cleared */
    private static final String PREF_KEY_TIME_CLEAR_CACHE = "lastCacheClear";
    /**
     * Portrait width in pixels shared across the app, with -1 meaning not known; onCreate reads it
     * from the preferences only on a fresh start.
     */
    public static volatile int sPortraitWidth = -1;
    /** keeps track of articles that finished loading. */
    private final boolean[] finishedArticles = new boolean[Configuration.NUMBER_OF_ARTICLES];
    private ViewPager viewPager;
    /**
     * Index of the shown page, kept current by onPageSelected; the finished-loading listeners
     * compare against it to reveal an article at once.
     */
    private int currentPage;
    /**
     * The article-list task; cancelTasks cancels it before a new timespan is loaded.
     */
    private LoadJsonTask downloadListOfTopNewsTask;
    private ProgressBar progressBar;
    private ImageView imageViewPlaceholder;
    /** cache for bitmaps and json data */
    private static ImageCache sBitmapCache;
    private static JsonCache sJsonCache;
    /** retained across configuration changes. */
    private static volatile ThreadPoolExecutor sExecutor;
    private ImageView arrowRight;
    private ImageView arrowDown;
    /**
     * True after a restore from saved state until the first spinner callback; while it is set,
     * onResume and onPageSelected skip tracking and the spinner callback skips the reload.
     */
    private boolean orientationChanged;
    /** timespan of current news topic */
    private Constants.TIMESPAN timespan;
    /** pages whose main article still has to be tracked once the fragment is registered */
    private final boolean[] couldNotTrack = new boolean[Configuration.NUMBER_OF_ARTICLES];
    /** saves a reference of all PageFragments */
    private final PageFragment[] pageFragments = new PageFragment[Configuration.NUMBER_OF_ARTICLES];
    /** whether the app start from the launcher has been tracked */
    private boolean appStartTracked;
    /**
     * URLs of the article JSON, indexed by page position; null until the list loads and again
     * while a new timespan loads, and saved and restored with the instance state.
     */
    private String[] articleUrls = null;
    /** show arrow only during app start */
    private boolean showArrows = true;
    /**
     * Besides drawing the dots, the indicator carries the pager's page-change listener.
     */
    private CirclePageIndicator circlePageIndicator;
    /**
     * When set, the next successful list load shows a one-time toast and clears the flag.
     */
    private boolean showBackgroundLoadingMsg = false;
    /**
     * True until the first setNewTimespan, which skips cancelTasks at that point because nothing
     * has been started yet.
     */
    private volatile boolean appIsLaunching = true;
    /**
     * Set to LAUNCHER in onResume for a launcher start, and handed out through getAppStartType
     * until resetAppStartType clears it.
     */
    private AppStartTypes appStartType = null;

    /**
     * The static getters let fragments and tasks reach the shared caches, executor and handler;
     * each one locks on the class object.
     */
    public synchronized static ImageCache getBitmapCache() {
        return sBitmapCache;
    }

    public synchronized static Executor getExecutor() {
        return sExecutor;
    }

    public synchronized static Handler getHandler() {
        return sHandler;
    }

    /**
     * Returns the instance that clearJsonCache created last, since clearing replaces the cache
     * object.
     */
    public synchronized static JsonCache getJsonCache() {
        return sJsonCache;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize executors
        sExecutor = (ThreadPoolExecutor) getLastCustomNonConfigurationInstance();
        // After a configuration change, the pool handed back through
        // onRetainCustomNonConfigurationInstance is reused, so its running work carries over; on a
        // first start a new cached pool is built.
        if (sExecutor == null) {
            sExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(backgroundThreadFactory);
        }

        // initialize the caches.
        sBitmapCache = new ImageCache(this);
        // Both caches are rebuilt on every onCreate, including after a rotation.
        sJsonCache = new JsonCache(this);

        if (Utils.isLoggingEnabled()) {
            StringBuilder log = new StringBuilder();
            log.append("savedInstanceState is ");
            log.append(savedInstanceState == null ? "null" : "not null");
            Log.d(Utils.getLogTag(this, "onCreate"), log.toString());
        }

        // check if there was an screen orientation change or something else-
        // restore user information
        if (savedInstanceState != null) {
            // restore user info
            appStartTracked = savedInstanceState.getBoolean(INSTANCE_STATE_APP_START_TRACKED, false);
            // The restored flags keep the arrow hint and the launcher tracking from running again
            // after a rotation; a missing key yields false, so the arrows are not shown.
            showArrows = savedInstanceState.getBoolean(INSTANCE_STATE_KEY_APP_START);
            timespan = Constants.TIMESPAN.getByCode(savedInstanceState.getString(INSTANCE_STATE_KEY_TIMESPAN));
            currentPage = savedInstanceState.getInt(INSTANCE_STATE_KEY_CURRENT_PAGE, 0);
            // May be null if no list had loaded before the state was saved.
            articleUrls = savedInstanceState.getStringArray(INSTANCE_STATE_KEY_TOP_NEWS);
            // restore no user infos
            orientationChanged = true;
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // read timespan from the preferences
            timespan = Constants.TIMESPAN.getByCode(prefs.getString(getString(R.string.pref_key_timespan),
                    Constants.TIMESPAN._HOME.getCode()));
            // Read only on a fresh start; after a rotation the static value is kept as it was.
            sPortraitWidth = prefs.getInt(getString(R.string.pref_key_portrait_width), -1);
            // reset user infos
            currentPage = 0;
            articleUrls = null;
            // reset no user infos
            orientationChanged = false;

            // empty the cache at a defined time
            final long currTime = Calendar.getInstance().getTimeInMillis();
            // With no stored time, the default of 0 makes the first start clear the cache and
            // store the time.
            final long lastCacheClear = prefs.getLong(PREF_KEY_TIME_CLEAR_CACHE, 0);
            if(Utils.isLoggingEnabled())
                Log.d(Utils.getLogTag(this, "onCreate"), "Time since last cache clearing: " + (currTime - lastCacheClear));
            // The JSON cache is cleared when more than 300000 ms (five minutes) have passed since
            // the stored time. For example, a last clear at 1,000,000 and now 1,200,000 gives
            // 200,000, so the cache is kept. The new time is stored before clearing.
            if (currTime - lastCacheClear > 300000L) {
                prefs.edit().putLong(PREF_KEY_TIME_CLEAR_CACHE, currTime).apply();
                clearJsonCache();
            }
        }

        if (Utils.isLoggingEnabled())
            Log.d(Utils.getLogTag(this, "onCreate"), "items in articleUrls: " + (articleUrls != null ? articleUrls.length : "null"));

        // The layout must be set before findViewById and initPager can find their views.
        setContentView(R.layout.main);

        // set references on views
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowDown = (ImageView) findViewById(R.id.arrow_down);
        imageViewPlaceholder = (ImageView) findViewById(R.id.mainPlaceholder);
        progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);

        // The pager is built before the action bar because the spinner callback registered in
        // initActionBar leads to setNewTimespan, which uses viewPager.
        initPager();
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start irl session
        try {
            // The session start here pairs with the terminate call in onStop; any exception is
            // printed and swallowed, so a session failure does not end the activity.
            IRLSession.initIRLSession(this, "IRL_OFFER_ID_PLACEHOLDER", Utils.isLoggingEnabled());
            IRLSession.startSession();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // app started by user!
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && !appStartTracked) {
            // track only the first time.
            appStartTracked = true;
            // appStartTracked is part of the saved state, so a rotation does not flag the launcher
            // start again; Launchable callers read the value and clear it with resetAppStartType.
            appStartType = AppStartTypes.LAUNCHER;
        }

        // Skipped right after a restore. Otherwise the visible page's main article is tracked
        // again when the activity returns to the front; a page whose fragment has not registered
        // yet is not tracked here.
        if (!orientationChanged && viewPager != null) {
            // if the user returned from the Browser or maybe from the About
            // Activity -> tell the fragment that it gets visible again.
            final int currentItem = viewPager.getCurrentItem();
            if (pageFragments[currentItem] != null) {
                pageFragments[currentItem].trackMainArticle();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // save user info
        outState.putBoolean(INSTANCE_STATE_APP_START_TRACKED, appStartTracked);
        outState.putBoolean(INSTANCE_STATE_KEY_APP_START, showArrows);
        outState.putString(INSTANCE_STATE_KEY_TIMESPAN, timespan.getCode());
        // The page is read from the pager rather than from currentPage.
        outState.putInt(INSTANCE_STATE_KEY_CURRENT_PAGE, viewPager.getCurrentItem());
        outState.putStringArray(INSTANCE_STATE_KEY_TOP_NEWS, articleUrls);

        if (Utils.isLoggingEnabled())
            Log.d(Utils.getLogTag(this, "onSaveInstanceState"), "CALLED!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // end irl session
        try {
            IRLSession.terminateSession();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public
    @Nullable
    AppStartTypes getAppStartType() {
        return appStartType;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Jumps to page 0 without the smooth-scroll animation.
            case android.R.id.home:
                // required to get the spinner visible again:
                currentPage = 0;
                viewPager.setCurrentItem(currentPage, false);
                result = true;
                break;
            case R.id.menu_share:
                share();
                result = true;
                break;
            case R.id.menu_refresh:
                // Refresh stores the current time as the last clear, so the five-minute check in
                // onCreate starts over. It then empties the JSON cache and reloads the same
                // timespan through setNewTimespan, which also cancels running tasks.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                final long currTime = Calendar.getInstance().getTimeInMillis();
                prefs.edit().putLong(PREF_KEY_TIME_CLEAR_CACHE, currTime).apply();
                clearJsonCache();
                setNewTimespan(timespan.getPos());
                result = true;
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                result = true;
                break;
            case R.id.menu_info:
                startActivity(new Intent(this, InfoActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handing the executor to the framework here is what lets onCreate reuse it after a
        // rotation.
        return sExecutor;
    }

    @Override
    public void resetAppStartType() {
        appStartType = null;
    }

    public Constants.TIMESPAN getTimespan() {
        return timespan;
    }

    /**
     * Registers the fragment at its position and tracks its main article
     * if that could not be done before.
     */
    public void setFragment(final PageFragment frag) {
        // The fragment's own position is its index, so it must lie between 0 and
        // NUMBER_OF_ARTICLES - 1.
        final int pos = frag.getPosition();
        pageFragments[pos] = frag;

        if (couldNotTrack[pos]) {
            // tracking was still pending for this page
            pageFragments[pos].trackMainArticle();
            couldNotTrack[pos] = false;
        }
    }

    public String getArticleURL(final int n) {
        String result;
        // Returns null when no list is loaded or n is past its end; with 4 URLs, n = 4 gives null
        // and n = 3 gives the last URL.
        if (articleUrls == null || n >= articleUrls.length)
            result = null;
        else
            result = articleUrls[n];
        return result;
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // configuring spinner
        final ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.pref_entries_timespan,
                R.layout.sherlock_spinner_item);
        // Spinner positions are turned into timespans with TIMESPAN.getByPos, so the order of the
        // timespan entries in resources has to follow the timespan positions.
        list.setDropDownViewResource(R.layout.spinner_dropdown_item);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(list,
                new com.actionbarsherlock.app.ActionBar.OnNavigationListener() {

                    @Override
                    public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
                        if (Utils.isLoggingEnabled())
                            Log.d(Utils.getLogTag(this, "initActionBar"), "Timespan Spinner clicked " + itemPosition);
                        if (Utils.isLoggingEnabled())
                            Log.d(Utils.getLogTag(this, "initActionBar"), "orientationChanged == " + orientationChanged);
                        // After a restore, articleUrls came back with the saved state, so the
                        // first callback only reveals the pager. It also clears the flag so that
                        // later selections reload.
                        if (orientationChanged) {
                            /**
                             * The listener is also called after an
                             * orientation change. Therefore the timespan
                             * is not reloaded here.
                             */
                            orientationChanged = false;
                            setLoadingStatus(false);
                        } else if (itemPosition != timespan.getPos() || articleUrls == null)
                            // newer spinners report a restored selection twice; the loaded list
                            // of the same timespan is kept
                            setNewTimespan(itemPosition);
                        return true;
                    }
                });
        // Selecting the stored timespan makes the spinner report a selection, which starts the
        // first load. On a fresh start articleUrls is null, so the callback calls setNewTimespan
        // even though the position equals the current one.
        getSupportActionBar().setSelectedNavigationItem(timespan.getPos());
        // end spinner config
    }

    private void initPager() {
        // adding Fragments
        final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);
        // One page per article, as many as finishedArticles, couldNotTrack and pageFragments hold
        // and the page loops count.
        for (int i = 0; i < Configuration.NUMBER_OF_ARTICLES; i++) {
            viewPagerAdapter.addFragment(PageFragment.class, "Page " + Integer.toString(i + 1));
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(viewPagerAdapter);

        // ViewPager keeps up to three pages on each side of the current one, so from page 0 pages
        // 0 to 3 are created, the same range that loadTopNewsJson loads.
        viewPager.setOffscreenPageLimit(3);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        // The indicator starts at the restored page.
        circlePageIndicator.setViewPager(viewPager, currentPage);
        // The listener is set on the indicator, which was given the pager above and passes the
        // pager's page events on.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /** show message should only be displayed if the user scrolls through the pager. */
            private volatile boolean showNotice = false;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                if (Utils.isLoggingEnabled())
                    Log.d(Utils.getLogTag(MainActivity.this, "initPager", this, "onPageScrolled"), "position: " + position + ", positionOffset: "
                            + positionOffset + ", positionOffsetPixels: " + positionOffsetPixels);

                // The toast appears when the first scroll callback of a drag still reports
                // position 6 with a zero pixel offset, as when a drag at page 6 does not move the
                // pager.
                if (showNotice && position == 6 && positionOffsetPixels == 0) {
                    // show toast
                    final Toast toast = Toast
                            .makeText(MainActivity.this, R.string.toast_choose_timespan_text, Toast.LENGTH_SHORT);
                    // The toast is placed 60 dp below the top of the screen, converted to pixels.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Utils.dipToPx(getResources(), 60));
                    toast.show();
                }
                // Cleared after every scroll callback, so only the first callback of a drag can
                // show the toast.
                showNotice = false;
            }

            @Override
            public void onPageSelected(final int position) {
                currentPage = position;

                // occurs on screen rotation
                if (Utils.isLoggingEnabled())
                    Log.d(Utils.getLogTag(MainActivity.this, "initPager", this, "onPageSelected"), "orientationChanged == " + orientationChanged);
                // Skipped during a restore; otherwise the newly shown page's main article is
                // tracked and any pending flag for it is cleared.
                if (!orientationChanged && pageFragments[position] != null) {
                    if (Utils.isLoggingEnabled())
                        Log.d(Utils.getLogTag(MainActivity.this, "initPager", this, "onPageSelected"), "Calling track on fragment " + position);
                    pageFragments[position].trackMainArticle();
                    couldNotTrack[position] = false;
                }

                // set visibility of webviews
                if (pageFragments[position] != null && pageFragments[position].getLoadingStatus())
                    pageFragments[position].setLoadingStatus(false);

                // set next page', if it already finished loading, visible
                if (position + 1 < Configuration.NUMBER_OF_ARTICLES && finishedArticles[position + 1] && pageFragments[position + 1] != null)
                    pageFragments[position + 1].setLoadingStatus(false);

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                if (Utils.isLoggingEnabled())
                    Log.d(Utils.getLogTag(MainActivity.this, "initPager", this, "onPageScrollStateChanged"), "state: " + state);

                // Only the start of a user drag arms the notice; scrolls started by setCurrentItem
                // do not.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    showNotice = true;

            }
        });
    }

    private void share() {
        // Uses the fragment registered for the current page; its headline and share URL are joined
        // by a space into the shared text.
        final int i = viewPager.getCurrentItem();

        final String subject = getString(R.string.share_subject);
        final String text = pageFragments[i].getHeadline() + " " + pageFragments[i].getShareUrl();

        // track share event
        AnalyticsTracker.trackEvent(new ShareEvent(pageFragments[i].getPageName()));

        // A plain-text ACTION_SEND is wrapped in a chooser, so the user picks the target app each
        // time.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)));
    }

    /**
     * Set new url to load headlines and load them.
     */
    private void setNewTimespan(final int itemPosition) {
        // first time triggering setNewTimespan
        if (!appIsLaunching)
            cancelTasks();
        else
            appIsLaunching = false;

        // Cleared first, so getArticleURL returns null for every page until the new list arrives.
        articleUrls = null;
        timespan = Constants.TIMESPAN.getByPos(itemPosition);

        if (Utils.isLoggingEnabled())
            Log.d(Utils.getLogTag(this, "setNewTimespan"), "Zeitraum: " + timespan.toString());

        // track current page if the user immediately switches the timespan
        if (viewPager.getCurrentItem() == 0) {
            // setCurrentItem(0) on page 0 reports no page change, so onPageSelected would not
            // track the page; this call does it instead.
            pageFragments[0].trackMainArticle();
        }
        viewPager.setCurrentItem(0);
        currentPage = 0;
        // Each call starts a fresh list task, replacing the reference that cancelTasks would
        // cancel next time.
        loadTopNewsJson();
    }

    /**
     * Clears the Json cache that handles all cache files.
     */
    private void clearJsonCache() {
        // delete all old files.
        sJsonCache.clearCache();
        // re-initialize the cache with now empty folders.
        sJsonCache = new JsonCache(this);
        Log.i(Utils.getLogTag(this, "setNewTimespan"), "jsonCache has been cleared.");
    }

    /**
     * Cancel Tasks
     */
    private void cancelTasks() {
        // Cancels the list download and every registered fragment's own tasks; empty slots are
        // skipped.
        if (downloadListOfTopNewsTask != null)
            downloadListOfTopNewsTask.cancel(true);

        for (final PageFragment pageFragment : pageFragments) {
            if (pageFragment != null)
                pageFragment.cancelTasks();
        }
    }

    /**
     * Shows a progress bar.
     * 
     * @param loading
     *            If it is True, placeholder and progress bar will be shown
     *            (Pager and page indicator will be hidden). If it is false,
     *            Pager and page indicator will be visible.
     */
    private void setLoadingStatus(final boolean loading) {
        if (Utils.isLoggingEnabled())
            Log.d(Utils.getLogTag(this, "setLoadingStatus"), loading + "");
        if (loading) {
            imageViewPlaceholder.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // While loading, the pager is INVISIBLE so it keeps its layout, whereas setErrorStatus
            // removes it with GONE.
            viewPager.setVisibility(View.INVISIBLE);
            circlePageIndicator.setVisibility(View.INVISIBLE);
        } else {
            imageViewPlaceholder.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            circlePageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replace Progress bar with a placeholder image. ViewPager wont be visible.
     */
    private void setErrorStatus() {
        // Used when the list download returns no JSON. The placeholder image replaces the progress
        // bar, and the pager stays hidden until a later setLoadingStatus(false).
        imageViewPlaceholder.setImageResource(R.drawable.image_placeholder);
        imageViewPlaceholder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        circlePageIndicator.setVisibility(View.GONE);
    }

    private void showArrows() {
        // One animation object runs on both arrows; its 5000 ms start offset keeps them fully
        // shown for five seconds before the fade.
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnimation.setStartOffset(5000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                arrowRight.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The arrows are hidden at the end so they stay gone instead of returning to their
                // layout visibility.
                arrowRight.setVisibility(View.GONE);
                arrowDown.setVisibility(View.GONE);
            }
        });
        arrowRight.startAnimation(fadeOutAnimation);
        arrowDown.startAnimation(fadeOutAnimation);
    }

    private void loadTopNewsJson() {
        if (Utils.isLoggingEnabled())
            Log.d(Utils.getLogTag(this, "loadTopNewsJson"), "CALLED!");

        // start async task to load json
        downloadListOfTopNewsTask = new LoadJsonTask(null) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A running arrow fade is stopped and the arrows hidden, so they do not overlap
                // the loading placeholder.
                arrowRight.clearAnimation();
                arrowRight.setVisibility(View.GONE);

                arrowDown.clearAnimation();
                arrowDown.setVisibility(View.GONE);

                // Show loading message
                setLoadingStatus(true);
            }

            @Override
            protected void onPostExecute(final JSONObject json) {
                // A result that arrives after cancelTasks is dropped, so a replaced timespan
                // cannot overwrite the newer list.
                if (!isCancelled()) {
                    if (json == null)
                        setErrorStatus();
                    else {
                        HomeJsonHelper jsonHelper;
                        // The helper is chosen from the timespan at the time the result arrives:
                        // _HOME uses TopNewsHomeJsonHelper, and every other timespan uses
                        // NriHomeJsonHelper.
                        if (timespan == Constants.TIMESPAN._HOME)
                            jsonHelper = new TopNewsHomeJsonHelper(json);
                        else
                            jsonHelper = new NriHomeJsonHelper(json);

                        // populates the articleUrls table from the json; no page of the
                        // earlier list counts as loaded any more.
                        Arrays.fill(finishedArticles, false);
                        articleUrls = jsonHelper.getTopArticleJsonUrls();

                        // show imageview and pager elements
                        setLoadingStatus(false);

                        // show arrow overlay
                        if (showArrows) {
                            // The flag is cleared before the call so the hint plays once; since it
                            // is saved with the instance state, it stays off after rotations.
                            showArrows = false;
                            showArrows();
                        }

                        // toast, that loading is running in background: should only be shown once.
                        if (showBackgroundLoadingMsg) {
                            showBackgroundLoadingMsg = false;
                            Toast.makeText(MainActivity.this, R.string.toast_background_loading_msg, Toast.LENGTH_LONG).show();
                        }

                        // download articles
                        for (int i = 0; i <= 3; i++) {
                            // used for identification after the article finished loading
                            final int counter = i;

                            // Only pages 0 to 3 are started here. A registered page without a URL
                            // is still told to load, with null, and an unregistered page is only
                            // logged.
                            if (pageFragments[i] != null) {
                                if (articleUrls != null && i < articleUrls.length) {
                                    // get notified when the article is fully loaded.
                                    pageFragments[i].setOnFinishedLoadingArticleListener(new PageFragment.OnFinishedLoadingArticleListener() {
                                        @Override
                                        public void onFinished() {
                                            // counter is a final copy of i for the listener. A
                                            // page that finishes while it is the current page is
                                            // revealed at once; the others wait for the reveal
                                            // runnable or for onPageSelected.
                                            finishedArticles[counter] = true;
                                            if (counter == currentPage)
                                                // if this fragment is the
                                                // current article.
                                                pageFragments[counter].setLoadingStatus(false);
                                        }
                                    });

                                    pageFragments[i].loadMainArticle(articleUrls[i]);
                                    if (Utils.isLoggingEnabled())
                                        Log.d(Utils.getLogTag(MainActivity.this, "loadTopNewsJson", this, "onPostExecute"), "PageFragment" + i
                                                + "#loadArticle(" + articleUrls[i] + ')');
                                } else {
                                    // no article url for this page
                                    pageFragments[i].loadMainArticle(null);
                                }
                            } else {
                                Log.w(Utils.getLogTag(MainActivity.this, "loadTopNewsJson", this, "onPostExecute"), "PageFragment" + i + " is NULL!");
                            }
                        }

                        // let fragments that finished loading pop up into the screen,
                        // one by one.
                        sHandler.postDelayed(new Runnable() {

                            // The runnable's own cursor; it survives between runs because the same
                            // object is posted again.
                            private int pos = 0;

                            @Override
                            public void run() {
                                // Reveals finished pages in order, 2 s apart, polls an unfinished
                                // page every 100 ms, and stops posting once pos reaches
                                // NUMBER_OF_ARTICLES. For example, with pages 0 and 1 done before
                                // the first run at 2 s, page 0 shows at 2 s, page 1 at 4 s, and
                                // from 6 s page 2 is polled.
                                if (pos < Configuration.NUMBER_OF_ARTICLES) {
                                    if (finishedArticles[pos]) {
                                        pageFragments[pos++].setLoadingStatus(false);
                                        // pos has already been advanced here, so the log names the
                                        // revealed page one-based.
                                        if (Utils.isLoggingEnabled())
                                            Log.d(Utils.getLogTag(MainActivity.this, "loadTopNewsJson", this, "onPostExecute"), "Set visibility of PageFragment "
                                                    + pos + " to VISIBLE");
                                        // call next round in 2 seconds
                                        sHandler.postDelayed(this, 2000L);
                                    } else {
                                        // call this round again every 100 ms until it finished
                                        // loading; pages 4 to 6 never report it.
                                        sHandler.postDelayed(this, 100L);
                                    }
                                }
                            }
                        }, 2000);
                        setLoadingStatus(false);
                    }
                }
            }
        };
        // The request URL comes from the timespan set in setNewTimespan; the callbacks above run
        // once the download completes.
        downloadListOfTopNewsTask.execute(timespan.getUrl());
        if (Utils.isLoggingEnabled())
            Log.d(Utils.getLogTag(this, "loadTopNewsJson"), "url: " + timespan.getUrl());

    }
}
