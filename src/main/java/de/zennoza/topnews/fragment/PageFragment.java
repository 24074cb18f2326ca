package de.zennoza.topnews.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.zennoza.topnews.R;
import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.tracking.Categories;
import de.zennoza.topnews.tracking.Launchable;
import de.zennoza.topnews.tracking.PageViewTrackingData;
import de.zennoza.topnews.tracking.TrackingElement;
import de.zennoza.topnews.util.DownloadImageTaskManager;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.data.ImageCache;
import de.zennoza.topnews.util.data.LoadImageTask;
import de.zennoza.topnews.util.data.LoadJsonTask;
import de.zennoza.topnews.util.json.Article;
import de.zennoza.topnews.util.json.ArticleJsonHelper;
import de.zennoza.topnews.util.tagmanager.ContainerHolderSingleton;
import de.zennoza.topnews.view.ArticleContainerView;
import de.zennoza.topnews.view.ArticleScrollView;
import de.zennoza.topnews.view.ArticleView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class PageFragment extends SherlockFragment {
   /**
    * Every log tag appends the page position and the calling method, e.g. position 3 in onCreate
    * logs under PageFragment3#onCreate.
    */
   private final String DEBUG_TAG = PageFragment.class.getSimpleName();

   /**
    * Both paddings are in dip and pass through Utils.dipToPx before use; TOP_PADDING goes above
    * each sub page, and BOTTOM_PADDING goes below the last page unless it ends in a gallery, and
    * also serves as each sub page's top margin.
    */
   private static final int TOP_PADDING = 12;
   private static final int BOTTOM_PADDING = 18;

   /**
    * Inflated once per view; its tag holds the TextView whose text names the page being loaded,
    * and it is added to and removed from articleContainer around each sub page load.
    */
   private LinearLayout loadingSubPageIndicator = null;
   /**
    * Added to the container when a sub page download fails; loadSubPage detaches it and inflates a
    * fresh one before every new attempt.
    */
   private TextView loadingSubPageErrorTextView = null;

   /**
    * Both values come from the main article in addMainArticle and stay null until one has been
    * added.
    */
   private String pageName = null;
   private String shareUrl = null;

   /**
    * Null means there is nothing to track; the main and first-sub-page data are tracked by
    * trackMainArticle, while the latest sub page data is tracked as soon as a scroll-triggered
    * page arrives, and again by trackMainArticle if still set.
    */
   private PageViewTrackingData mainArticleTrackingData;
   private PageViewTrackingData firstSubPageTrackingData;
   private PageViewTrackingData latestSubPageTrackingData;

   /**
    * Index 0 is the main article and index i is page i + 1, so after every successful load the
    * size equals subPageCounter; the list is written to and read from the saved instance state as
    * parcelables.
    */
   private ArrayList<Article> newsJSONHelpers = new ArrayList<>();

   /**
    * The tasks are kept so cancelTasks can cancel them; the sub page task's status also blocks a
    * second sub page load while one is still running.
    */
   private LoadJsonTask loadArticleTask;
   private LoadJsonTask loadMultiPageJsonTask;
   private DownloadImageTaskManager loadImageTaskManager;

   /**
    * Number of pages currently shown, starting at 1 for the main page; it is passed to
    * getPagingSubPageJsonUrl to find the next page and is set back to 1 by resetView.
    */
   private int subPageCounter = 1;

   /**
    * Each latch has a count of 1; the main one opens once mainArticleTrackingData has been decided
    * (set or null), the sub page one once it is known whether a first sub page was loaded
    * automatically. cancelTasks swaps both for fresh latches.
    */
   private CountDownLatch gotMainArticleDataSignal;
   private CountDownLatch gotFirstSubPageDataSignal;
   // CountDownLatch ensures thread-wise that article view has been measured
   private CountDownLatch gotFitsHeightSignal;
   /**
    * True when the container's bottom edge lies above the display height in pixels; it is only
    * meaningful after gotFitsHeightSignal has been counted down by a layout pass.
    */
   private volatile boolean fitsHeight = false;
   /**
    * Starts true and becomes false once the main article is shown or has failed; exposed through
    * getLoadingStatus.
    */
   private boolean loadingStatus = true;
   private int position;

   private static final String POSITION = "position";
   /**
    * Two arguments: the number of the page being loaded and the page count, e.g. subPageCounter 1
    * with 4 pages fills in 2 and 4.
    */
   private static final String SUB_PAGE_LOADING_TEXT = "Lade Seite %1$s von %2$s\u2026";

   // State keys
   private static final String INSTANCE_STATE_KEY_RELATIVE_SCROLL = "relativeScroll";
   private static final String INSTANCE_STATE_KEY_NUMBER_ARTICLES = "numberOfArticles";
   private static final String INSTANCE_STATE_KEY_NEWS_JSON_HELPERS= "newsJSONHelpers";

   private ImageView                    articlePlaceholder;
   private ProgressBar                  articleProgressBar;
   private ArticleScrollView            articleScrollView;
   private ArticleContainerView         articleContainer;
   private ArticleView                  newsArticleView;

   /**
    * The position travels in the argument bundle, so onCreate can read it back even when the
    * system recreates the fragment.
    */
   public static Fragment newInstance( int position){
      Fragment fragment = new PageFragment();

      Bundle b = new Bundle();
      b.putInt( POSITION, position );
      fragment.setArguments( b );

      return fragment;
   }


   @Override
   public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);

      // Fresh latches for this instance; trackMainArticle blocks on them until loading decides
      // what to track.
      gotMainArticleDataSignal = new CountDownLatch(1);
      gotFirstSubPageDataSignal = new CountDownLatch(1);

      // Requires creation through newInstance, since the arguments bundle is read without a null
      // check.
      position = getArguments().getInt(POSITION);

      loadImageTaskManager = new DownloadImageTaskManager(MainActivity.getHandler());
      // Replaced for each loaded main article, so its await waits for that article's layout.
      gotFitsHeightSignal = new CountDownLatch(1);

      // On recreation the saved article list replaces the empty one, which lets onCreateView
      // render it again instead of downloading.
      if (savedInstanceState != null)
         newsJSONHelpers = savedInstanceState.getParcelableArrayList( INSTANCE_STATE_KEY_NEWS_JSON_HELPERS );

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onCreate", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
      super.onCreateView(inflater, container, savedInstanceState);

      View v = inflater.inflate(R.layout.page_fragment, container, false );

      articleScrollView = (ArticleScrollView) v.findViewById(R.id.articleScrollView);
      // Fires when the user scrolls to the end of the article; that is the trigger for each sub
      // page after the first automatic one.
      articleScrollView.setOnHitBottomListener(new ArticleScrollView.OnHitBottomListener() {
         @Override
         public void onHitBottom() {
            if (Utils.isLoggingEnabled())
               Log.d(DEBUG_TAG + position + "#ArticleScrollView$OnHitBottomListener", "Bottom reached.");

            // Drops the scroll-restore listener installed by restoreState, so later layouts no
            // longer jump back to the saved position.
            if (articleScrollView != null)
               articleScrollView.removeOnLayoutChangedListener();

            // Loads only when a main article exists, it has several pages, pages remain and no sub
            // page task is still running; e.g. with 3 pages and subPageCounter 3 nothing happens,
            // and a bottom hit during a running load is ignored.
            if (!newsJSONHelpers.isEmpty()
                  && newsJSONHelpers.get(0).isMultiPage()
                  && subPageCounter < newsJSONHelpers.get(0).getPageCount()
                  && (loadMultiPageJsonTask == null || loadMultiPageJsonTask.getStatus() == AsyncTask.Status.FINISHED)) {

               // False marks a scroll-triggered page, whose tracking data is sent as soon as it
               // arrives.
               loadSubPage(false);

            }
         }
      });

      articleContainer = (ArticleContainerView) v.findViewById(R.id.articleContainer);
      articleContainer.setOnLayoutChangedListener(new ArticleContainerView.OnLayoutChangedListener() {
         // The metrics object is refilled on every layout, while the display is looked up once
         // when the listener is built, which requires the activity to be attached during
         // onCreateView.
         final DisplayMetrics displayMetrics = new DisplayMetrics();
         final WindowManager wm = (WindowManager) getSherlockActivity().getSystemService(Context.WINDOW_SERVICE);
         final Display display = wm.getDefaultDisplay();

         @Override
         public void onLayout(boolean changed, int l, int t, int r, int b) {
            display.getMetrics(displayMetrics);

            // if bottom of article container is above the bottom of device's display,
            // article happens to fit in page (because it is lower than screen height),
            // so we do not need to load more subpages until it does not fit screen anymore
            fitsHeight = b < displayMetrics.heightPixels;

            if (Utils.isLoggingEnabled()) {
               Log.d(DEBUG_TAG + position + "#ArticleContainer$OnLayoutChangedListener", "layout changed: " + changed + ", l: " + l + ", t: " + t + ", r: " + r + ", b: " + b);
               Log.d(DEBUG_TAG + position + "#ArticleContainer$OnLayoutChangedListener", "display height: " + displayMetrics.heightPixels);
               Log.d(DEBUG_TAG + position + "#ArticleContainer$OnLayoutChangedListener", "article fits height: " + fitsHeight);
            }

            // Called on every layout, but only the first countDown on each latch has an effect.
            // Example: on a 1920 px display with b = 1500, the article fits and the first sub page
            // is fetched at once instead of waiting for a bottom hit.
            gotFitsHeightSignal.countDown();
         }
      });

      newsArticleView = (ArticleView) v.findViewById(R.id.mainArticle);
      articlePlaceholder = (ImageView) v.findViewById(R.id.articlePlaceholder);
      articleProgressBar = (ProgressBar) v.findViewById( R.id.articleProgressBar );

      // The container is passed only for layout parameters; attaching happens later through
      // addView.
      loadingSubPageIndicator = (LinearLayout) inflater.inflate(R.layout.loading_subpage_indicator, articleContainer, false);
      // The loading TextView is stored as the tag so the page number can be updated without
      // another findViewById.
      loadingSubPageIndicator.setTag(loadingSubPageIndicator.findViewById(R.id.loadingText));
      loadingSubPageErrorTextView = (TextView) inflater.inflate(R.layout.loading_subpage_error, articleContainer, false);

      if (Utils.isLoggingEnabled()) {
         Log.d(DEBUG_TAG + position + "#onCreateView()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
         Log.d(DEBUG_TAG + position + "#onCreateView()", "mainArticelView is " + (newsArticleView == null ? "NULL" : "NOT NULL"));
      }

      // Restores only when saved state carries a main article that still has its JSON; otherwise
      // the URL for this position is fetched, and a null URL ends in the error placeholder.
      if (savedInstanceState != null && newsJSONHelpers.size() > 0 && newsJSONHelpers.get(0).hasJSON()) {
         restoreState(savedInstanceState);
      }
      else {
         loadMainArticle(((MainActivity) getActivity()).getArticleURL(getPosition()));
      }

      return v;
   }

   @Override
   public void onActivityCreated( Bundle aSavedInstanceState ) {
      super.onActivityCreated( aSavedInstanceState );

      ((MainActivity) getActivity()).setFragment( this );

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onActivityCreated()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public void onStart() {
      super.onStart();

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onStart()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public void onResume() {
      super.onResume();

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onResume()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());

      // Refreshes the shared tag manager container on every resume.
      ContainerHolderSingleton.getInstance().refresh();
   }

   @Override
   public void onPause() {
      super.onPause();

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onPause()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public void onSaveInstanceState( Bundle outState ) {
      super.onSaveInstanceState( outState );

      // The scroll view is null when no view was ever created, so only the page count and article
      // list get saved then.
      if (articleScrollView != null) {
         // calculating as relative scroll position
         float relativeScrollPos = (float) articleScrollView.getScrollY() / (float) articleContainer.getHeight();

         outState.putFloat(INSTANCE_STATE_KEY_RELATIVE_SCROLL, relativeScrollPos);

         if (Utils.isLoggingEnabled())
            Log.d(DEBUG_TAG + position + "#onSaveInstanceState()", "Scroll-Y: " + articleScrollView.getScrollY() + ", articleContainer height: " + articleContainer.getHeight() + ", relative scroll: " + relativeScrollPos);
      }

      // restoreState uses this count to decide how many saved sub pages to rebuild.
      outState.putInt(INSTANCE_STATE_KEY_NUMBER_ARTICLES, subPageCounter);
      outState.putParcelableArrayList(INSTANCE_STATE_KEY_NEWS_JSON_HELPERS, newsJSONHelpers );

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onSaveInstanceState()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public void onStop() {
      super.onStop();

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onStop()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();

      // Nulled first, so any track call already posted to the main looper finds nothing to send.
      mainArticleTrackingData = null;
      firstSubPageTrackingData = null;
      latestSubPageTrackingData = null;

      // Counting the latches down releases a tracker thread or the layout-waiting task that may
      // still block on them; cancelTasks then cancels the downloads and installs fresh latches.
      gotFitsHeightSignal.countDown();
      gotMainArticleDataSignal.countDown();
      gotFirstSubPageDataSignal.countDown();
      cancelTasks();

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onDestroyView()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#onDestroy()", "Fragment ID: " + this.getId() + ", TAG: " + this.getTag());
   }

   /**
    * Called once the main article has been rendered, before its tracking data is built.
    */
   public interface OnFinishedLoadingArticleListener {
      public void onFinished();
   }

   private OnFinishedLoadingArticleListener onFinishedLoadingArticleListener;

   /**
    * Only one listener is held; a new one replaces the old, and null turns the callback off.
    */
   public void setOnFinishedLoadingArticleListener( OnFinishedLoadingArticleListener l ) {
      onFinishedLoadingArticleListener = l;
   }

   public int getPosition() {
      return position;
   }

   public String getShareUrl() {
      return shareUrl;
   }

   /**
    * Null before onCreateView has found the article view.
    */
   public String getHeadline() {
      return (newsArticleView != null) ?
            newsArticleView.getHeadline() :
            null;
   }

   public String getPageName() {
      return pageName;
   }

   /**
    * Cancel all running load tasks, drop the pending tracking data and reset
    * the tracking signals.
    */
   public void cancelTasks() {
      if (loadArticleTask != null)
         loadArticleTask.cancel(true);
      if (loadMultiPageJsonTask != null)
         loadMultiPageJsonTask.cancel(true);

      // Also stops pending image downloads, whose tasks clear the loading state in onCancelled.
      loadImageTaskManager.cancelTasks();

      mainArticleTrackingData = null;
      firstSubPageTrackingData = null;
      latestSubPageTrackingData = null;

      // Counting down before replacing releases any tracker thread waiting on the old latch; the
      // fresh latch makes the next trackMainArticle wait for the next load, and the posted track
      // calls skip fields that are null.
      gotMainArticleDataSignal.countDown();
      gotMainArticleDataSignal = new CountDownLatch(1);

      gotFirstSubPageDataSignal.countDown();
      gotFirstSubPageDataSignal = new CountDownLatch(1);
   }

   /**
    * A null URL switches straight to the error placeholder; otherwise the spinner is shown and the
    * JSON is fetched through the shared JSON cache, with rendering and tracking done in
    * onPostExecute on the main thread.
    */
   public void loadMainArticle( String url ) {
      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#loadMainArticle", "url: " + url);

      if (url == null) {
         setErrorStatus(true);
      }
      else {
         setLoadingStatus(true);

         loadArticleTask = new LoadJsonTask(MainActivity.getJsonCache()) {
            @Override
            protected void onPostExecute( JSONObject newsJSON ) {
               super.onPostExecute( newsJSON );

               // A cancelled task touches nothing; the latches are then opened by cancelTasks or
               // onDestroyView instead.
               if (!isCancelled()) {
                  if (newsJSON != null) {
                     final Article article = new ArticleJsonHelper(newsJSON);
                     // Clearing makes the new article the only entry, at index 0, before any sub
                     // pages get appended.
                     newsJSONHelpers.clear();
                     newsJSONHelpers.add(article);

                     // A fresh latch waits for the layout of this article; counting the old one
                     // down first releases any wait still on it.
                     gotFitsHeightSignal.countDown();
                     // Replaced before resetView and addMainArticle trigger new layouts, so the
                     // countDown from this article's layout lands on the new latch.
                     gotFitsHeightSignal = new CountDownLatch(1);
                     // resetView sets subPageCounter back to 1 and removes the old sub pages, so
                     // the id and debug tag built in addMainArticle use page 1.
                     resetView();
                     addMainArticle(article);

                     if (onFinishedLoadingArticleListener != null)
                        onFinishedLoadingArticleListener.onFinished();

                     // The cast requires the hosting activity to implement Launchable.
                     mainArticleTrackingData = PageViewTrackingData
                           .createDataFromTrackable( false, getClass(), Categories.ARTICLE, article )
                           .putOptionalAppStartData(((Launchable) getActivity()))
                           .setIVWData();

                     // The timespan is only added while attached, because the activity is gone
                     // after detach.
                     if (getSherlockActivity() != null &&
                         isAdded())
                     {
                        mainArticleTrackingData.putOptionalTimespan(
                           ((MainActivity) getSherlockActivity()).getTimespan());
                     }

                     // Opened only after the tracking data field is assigned, so a tracker thread
                     // released here sees the finished data.
                     gotMainArticleDataSignal.countDown();

                     // for multi-page articles, wait until articleContainer has been measured
                     // before deciding whether the first sub page has to be loaded right away
                     if (article.isMultiPage()) {
                        // onPreExecute shows the loading indicator on the main thread;
                        // doInBackground waits for the layout latch off the main thread, since a
                        // blocked main thread could never run the layout that opens it;
                        // onPostExecute then decides on the main thread.
                        new AsyncTask<Void, Void, Void>() {
                           @Override
                           protected void onPreExecute() {
                              articleContainer.removeView(loadingSubPageErrorTextView);

                              ( (TextView) loadingSubPageIndicator.getTag() ).setText( String.format(
                                    SUB_PAGE_LOADING_TEXT, subPageCounter + 1, article.getPageCount() ) );
                              articleContainer.addView( loadingSubPageIndicator );
                           }

                           @Override
                           protected Void doInBackground( Void... params ) {
                              try {
                                 // The field is read when the background work starts, normally
                                 // giving the latch created for this article; if interrupted, the
                                 // decision uses whatever fitsHeight holds.
                                 gotFitsHeightSignal.await();
                              }
                              catch( InterruptedException e ) {
                                 e.printStackTrace();
                              }

                              return null;
                           }

                           @Override
                           protected void onPostExecute( Void aVoid ) {

                              if (Utils.isLoggingEnabled()) {
                                 Log.d( DEBUG_TAG + position + "#loadMainArticle$OnLayoutTest", "about to load first sub-article" );
                                 Log.d( DEBUG_TAG + position + "#loadMainArticle$OnLayoutTest", "article fits height: " + fitsHeight );

                                 Log.d( DEBUG_TAG + position + "#loadMainArticle", "Mehrseiter!" );
                              }

                              // A short article gets its first sub page now, with isInitial true
                              // so that page's data becomes firstSubPageTrackingData and opens the
                              // sub page latch; otherwise page 2 waits for a bottom hit and the
                              // latch opens with nothing to track.
                              if (fitsHeight)
                                 loadSubPage( true );
                              else {
                                 firstSubPageTrackingData = null;

                                 gotFirstSubPageDataSignal.countDown();
                              }
                           }
                        }.execute();
                     }
                     else {
                        if (Utils.isLoggingEnabled())
                           Log.d( DEBUG_TAG + position + "#loadMainArticle", "hasMainGallery: " + article
                                 .hasMainGallery() );

                        // getResources needs an attached fragment; an article ending in a gallery
                        // gets no bottom padding.
                        if (isAdded() && !isDetached()) {
                           if (article.hasMainGallery())
                              newsArticleView.setPadding( 0, 0, 0, 0 );
                           else
                              newsArticleView.setPadding( 0, 0, 0, Utils.dipToPx( getResources(),
                                    BOTTOM_PADDING ) );
                        }

                        // A single-page article has no first sub page, so the latch opens with
                        // nothing to track.
                        firstSubPageTrackingData = null;

                        gotFirstSubPageDataSignal.countDown();
                     }
                  }
                  else {
                     // On a failed download nothing will be tracked, and opening the latch keeps
                     // trackMainArticle from waiting forever.
                     mainArticleTrackingData = null;

                     gotMainArticleDataSignal.countDown();

                     // done loading, so selecting the page keeps the placeholder
                     loadingStatus = false;
                     articleScrollView.setVisibility(View.GONE);
                     articlePlaceholder.setImageResource(R.drawable.article_placeholder);
                     articlePlaceholder.setVisibility(View.VISIBLE);
                     articleProgressBar.setVisibility(View.GONE);
                  }
               }
            }
         };

         loadArticleTask.execute( url );
      }
   }

   /**
    * A null article only logs a warning; otherwise page name and share URL are taken from it, the
    * view gets its id, text and either an asynchronously loaded image or the placeholder.
    */
   private void addMainArticle( Article jsonHelper ) {
      if (jsonHelper == null)
         Log.w(DEBUG_TAG + position + "#addMainArticle", "Passed jsonHelper is null!");
      else {
         TrackingElement trackingElement = jsonHelper.getTrackingElement();
         pageName = trackingElement.getPageName();
         shareUrl = jsonHelper.getShareUrl();

         // The view id ORs subPageCounter into a fixed constant; callers run resetView first, so
         // the counter is 1 here.
         int id = 0xf8700030 | subPageCounter;
         newsArticleView.setId(id);
         newsArticleView.setPageName(trackingElement.getPageName());

         if (Utils.isLoggingEnabled()) {
            String tag;

            if (jsonHelper.isMultiPage())
               tag = " (" + subPageCounter + " of " + jsonHelper.getPageCount() + ")";
            else
               tag = " (" + subPageCounter + " of 1)";

            // The tag is a debug label such as " (1 of 3)" and is only set while logging is
            // enabled.
            newsArticleView.setTag(tag);
         }

         setMainArticleTextContent(jsonHelper);

         if (Utils.isLoggingEnabled())
            Log.d(DEBUG_TAG + position + "#addMainArticle", "hasMainImage: " + jsonHelper.hasMainImage());

         if (jsonHelper.hasMainImage()) {
            loadNewsImage(jsonHelper, newsArticleView);
            newsArticleView.setNewsImageBorders(true);
         }
         else {
            setPlaceholderImage(newsArticleView);
            newsArticleView.setNewsImageBorders(true);
         }
      }
   }

   private void loadSubPage( final boolean isInitial ) {
      // subPageCounter pages are shown, so this asks for the URL of the next one; a null URL
      // starts no task at all.
      String url = newsJSONHelpers.get(0).getPagingSubPageJsonUrl(subPageCounter);
      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#loadSubPage", "url: " + url);

      if (url != null) {
         final int pageCount = newsJSONHelpers.get(0).getPageCount();
         // With 3 pages and subPageCounter 2 the page being loaded is the third, so isLast is
         // true: no indicator follows it and it receives the author line.
         final boolean isLast = (subPageCounter == pageCount - 1);

         if (Utils.isLoggingEnabled()) {
            Log.d(DEBUG_TAG + position + "#loadSubArticle()", "child count : " + articleContainer.getChildCount());
            Log.d(DEBUG_TAG + position + "#loadSubArticle()", "page count  : " + newsJSONHelpers.get(0).getPageCount());
            Log.d(DEBUG_TAG + position + "#loadSubArticle()", "current page: " + subPageCounter);
         }

         loadMultiPageJsonTask = new LoadJsonTask(MainActivity.getJsonCache()) {
            @Override
            protected void onPreExecute() {
               super.onPreExecute();

               // the old error view is detached from its container; while attached a fresh one is inflated
               ViewParent parent = loadingSubPageErrorTextView.getParent();

               if (parent instanceof ArticleContainerView)
                  ( (ArticleContainerView) parent ).removeView(
                        loadingSubPageErrorTextView );

               // Inflating needs an attached fragment; when detached, the previous, now removed,
               // view is kept.
               if (isAdded() && getActivity() != null)
                  loadingSubPageErrorTextView = (TextView) LayoutInflater.from( getActivity() )
                     .inflate(R.layout.loading_subpage_error, articleContainer, false);
            }

            @Override
            protected void onPostExecute( JSONObject pageJson ) {
               super.onPostExecute( pageJson );

               if (!isCancelled()) {
                  if (pageJson != null) {
                     if (Utils.isLoggingEnabled())
                        Log.d(DEBUG_TAG + position + "#loadSubPage", "sub page json: " + pageJson.toString());

                     // The counter only grows on success, so after a failure the next bottom hit
                     // asks for the same URL again.
                     subPageCounter++;

                     Article article = new ArticleJsonHelper(pageJson);

                     // Appended before rendering, so the list index is subPageCounter - 1 even
                     // when addSubPage skips the view because the fragment is detached.
                     newsJSONHelpers.add(article);
                     addSubPage(article, isLast);

                     if (Utils.isLoggingEnabled())
                        Log.d(DEBUG_TAG + "#loadSubPage$loadMultiPageJsonTask$track", "isInitial? " + isInitial);

                     // The automatic first sub page feeds trackMainArticle through the latch;
                     // pages loaded by scrolling are tracked on the spot instead.
                     if (isInitial) {
                        firstSubPageTrackingData = PageViewTrackingData
                              .createDataFromTrackable( false, getClass(), Categories.ARTICLE, article )
                              .putOptionalAppStartData( ((Launchable) getActivity()) )
                              .putOptionalTimespan( ((MainActivity) getSherlockActivity() ).getTimespan() )
                              .setIVWData();
                        latestSubPageTrackingData = null;

                        gotFirstSubPageDataSignal.countDown();
                     }
                     else {
                        latestSubPageTrackingData = PageViewTrackingData
                              .createDataFromTrackable( false, getClass(), Categories.ARTICLE, article )
                              .putOptionalAppStartData( ((Launchable) getActivity()) )
                              .putOptionalTimespan( ((MainActivity) getSherlockActivity() ).getTimespan() )
                              .setIVWData();

                        latestSubPageTrackingData.track();
                     }

                     // Removing and re-adding keeps the indicator below the newest page; e.g. once
                     // the counter reaches 2 of 4, its text names page 3 of 4.
                     articleContainer.removeView(loadingSubPageIndicator);

                     if (!isLast) {
                        ((TextView) loadingSubPageIndicator.getTag()).setText(String.format(SUB_PAGE_LOADING_TEXT, subPageCounter + 1, pageCount));
                        articleContainer.addView(loadingSubPageIndicator);
                     }

                     if (Utils.isLoggingEnabled())
                        Log.d(DEBUG_TAG + position + "#loadSubPage$loadMultiPageJsonTask$onPostExecute()", this.toString());
                  }
                  else {
                     // When the automatic first load fails, the latch still opens so the tracker
                     // moves on, and the indicator is swapped for the error view.
                     if (isInitial) {
                        firstSubPageTrackingData = null;
                        latestSubPageTrackingData = null;

                        gotFirstSubPageDataSignal.countDown();
                     }

                     articleContainer.removeView(loadingSubPageIndicator);
                     articleContainer.addView(loadingSubPageErrorTextView);
                  }
               }
            }
         };

         loadMultiPageJsonTask.execute(url);
      }
   }

   /**
    * Builds a new ArticleView only while attached and appends it to the container, with a
    * BOTTOM_PADDING top margin and TOP_PADDING top padding.
    */
   private void addSubPage( Article jsonHelper, boolean isLast ) {
      if (isAdded() && getSherlockActivity() != null) {
         ArticleView subPageArticleView = new ArticleView(getSherlockActivity());
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

         params.setMargins(0, Utils.dipToPx(getResources(), BOTTOM_PADDING), 0, 0);
         subPageArticleView.setLayoutParams(params);

         TrackingElement trackingElement = jsonHelper.getTrackingElement();
         subPageArticleView.setPageName(trackingElement.getPageName());

         if (Utils.isLoggingEnabled()) {
            String tag;

            tag = " (" + subPageCounter + " of " + jsonHelper.getPageCount() + ")";
            subPageArticleView.setTag(tag);
         }

         // The last page gets the main article's formatted authors and, unless it ends in a
         // gallery, bottom padding; other pages get only the top padding.
         if (isLast) {
            if (jsonHelper.hasMainGallery()) {
               subPageArticleView.setPadding
                     (0, Utils.dipToPx(getResources(), TOP_PADDING), 0, 0);
            }
            else
               subPageArticleView.setPadding(
                     0, Utils.dipToPx(getResources(), TOP_PADDING), 0,
                     Utils.dipToPx(getResources(), BOTTOM_PADDING));

            subPageArticleView.setTextContent(jsonHelper, false, true,
                  newsJSONHelpers.get(0).getAuthorsFormatted());
         }
         else {
            subPageArticleView.setPadding(
                  0, Utils.dipToPx(getResources(), TOP_PADDING), 0, 0);
            subPageArticleView.setTextContent(jsonHelper, false);
         }

         if (jsonHelper.hasMainImage()) {
            loadNewsImage(jsonHelper, subPageArticleView);
            subPageArticleView.setNewsImageBorders(true);
         }
         else {
            // Sub pages without an image hide the image area, whereas the main page shows the
            // placeholder.
            subPageArticleView.hideNewsImage();
         }

         articleContainer.addView(subPageArticleView);
      }
   }

   /**
    * The image URL depends on the screen density; a null URL hides the image, otherwise credit and
    * description are set and exactly one media helper is attached, video taking precedence over
    * gallery and gallery over a plain image.
    */
   private void loadNewsImage( final Article jsonHelper, final ArticleView articleView ) {
      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#loadNewsImage", "CALLED!");

      if (jsonHelper.hasMainImage()) {
         final String imageUrl = jsonHelper.getMainImageUrl( true, Utils.getScreenDensity(getSherlockActivity()) );

         if (imageUrl == null) {
            articleView.hideNewsImage();
         }
         else {
            articleView.setInlineNewsImageCredit(jsonHelper.getMainImageCredit());
            articleView.setNewsImageContentDesc(jsonHelper.getMainImageText());

            if (jsonHelper.hasMainVideo()) {
               articleView.setVideoJsonHelper(jsonHelper.getMainVideoJsonHelper());
            }
            else if (jsonHelper.hasMainGallery())
               articleView.setGalleryJsonHelper(jsonHelper.getMainGalleryJsonHelper());
            else
               articleView.setImageJsonHelper(jsonHelper.getMainImageJsonHelper());

            final String[] galleryThumbsUrls = jsonHelper.getMainGalleryImagesUrls( true,
                  Utils.getScreenDensity(getSherlockActivity()), 1, 3 );

            // The task keeps references to this fragment, the view and the article until it
            // detaches after finishing or being cancelled.
            LoadNewsImageTask imageTask = new LoadNewsImageTask(this, articleView, jsonHelper, galleryThumbsUrls, MainActivity.getBitmapCache());
            if (galleryThumbsUrls != null) {
               // The main image goes first, followed by the thumbnails; e.g. three thumbnails give
               // four URLs, matching the four-bitmap case in LoadNewsImageTask.
               String[] urls = new String[galleryThumbsUrls.length + 1];
               urls[0] = imageUrl;
               for (int i=0; i < galleryThumbsUrls.length; i++) {
                  if (Utils.isLoggingEnabled())
                     Log.d(DEBUG_TAG + position + "#loadNewsImage", "galleryThumbsUrls " + i + " " + galleryThumbsUrls[i]);
                  urls[i + 1] = galleryThumbsUrls[i];
               }

               loadImageTaskManager.addTask(imageTask, urls);
            } else
               loadImageTaskManager.addTask(imageTask, imageUrl);

            loadImageTaskManager.executeTasks();
         }
      }
      else
         articleView.hideNewsImage();
   }

   private void restoreState(Bundle savedInstanceState) {
      if (Utils.isLoggingEnabled()) {
         Log.d(DEBUG_TAG + position + "#restoreState", "CALLED!");
         Log.d(DEBUG_TAG + position + "#restoreState", "savedInstanceState is " + (savedInstanceState == null ? "NULL" : "NOT NULL"));
      }

      if (savedInstanceState != null) {
         // Bundle.getFloat returns 0 when the key is absent, which restores to the top.
         final float lastRelativeScrollPos = savedInstanceState.getFloat(INSTANCE_STATE_KEY_RELATIVE_SCROLL);
         int lastSubPageCounter = savedInstanceState.getInt(INSTANCE_STATE_KEY_NUMBER_ARTICLES);
         subPageCounter = savedInstanceState.getInt(INSTANCE_STATE_KEY_NUMBER_ARTICLES);

         Article mainArticle = newsJSONHelpers.get(0);

         // rendering main article again and scrolling down to
         // last scrolled position
         resetView();
         addMainArticle(mainArticle);
         // The article is shown at once, since no download is needed.
         setLoadingStatus(false);

         mainArticleTrackingData = PageViewTrackingData.createDataFromTrackable( false,
               getClass(), Categories.ARTICLE, mainArticle )
               .putOptionalAppStartData( ((Launchable) getActivity()) )
               .putOptionalTimespan( ((MainActivity) getSherlockActivity() ).getTimespan() )
               .setIVWData();

         // The main article data is ready, so a waiting tracker thread may proceed.
         gotMainArticleDataSignal.countDown();

         if (mainArticle.isMultiPage()) {
            if (Utils.isLoggingEnabled())
               Log.d(DEBUG_TAG + position + "#restoreState", "Mehrseiter!");

            if (Utils.isLoggingEnabled()) {
               Log.d(DEBUG_TAG + position + "#restoreState", "child count :    " + articleContainer.getChildCount());
               Log.d(DEBUG_TAG + position + "#restoreState", "page count  :    " + mainArticle.getPageCount());
               Log.d(DEBUG_TAG + position + "#restoreState", "current page:    " + subPageCounter);
            }

            // With a saved count of 3 and 3 pages, i runs over 1 and 2; isLast is taken before the
            // increment, so it is false for counter 1 and true for counter 2.
            for (int i = 1; i < lastSubPageCounter; i++) {
               boolean isLast = (subPageCounter == mainArticle.getPageCount() - 1);
               subPageCounter++;
               addSubPage(newsJSONHelpers.get(i), isLast);
            }

            // First and latest sub page data are rebuilt from entries 1 and lastSubPageCounter -
            // 1, e.g. entries 1 and 2 for a saved count of 3.
            if (newsJSONHelpers.size() > 1) {
               firstSubPageTrackingData = PageViewTrackingData
                     .createDataFromTrackable( false, getClass(), Categories.ARTICLE, newsJSONHelpers.get(1) )
                     .putOptionalAppStartData( ((Launchable) getActivity()) )
                     .putOptionalTimespan( ((MainActivity) getSherlockActivity() ).getTimespan() )
                     .setIVWData();
               latestSubPageTrackingData = PageViewTrackingData
                     .createDataFromTrackable( false, getClass(), Categories.ARTICLE, newsJSONHelpers.get(lastSubPageCounter - 1) )
                     .putOptionalAppStartData( ((Launchable) getActivity()) )
                     .putOptionalTimespan( ((MainActivity) getSherlockActivity() ).getTimespan() )
                     .setIVWData();
            }

            // Opened whether or not sub pages were restored, so the tracker never blocks on a
            // restored page.
            gotFirstSubPageDataSignal.countDown();
         }
         else if (mainArticle.hasMainGallery())
            newsArticleView.setPadding( 0, 0, 0, 0 );

         else
            newsArticleView.setPadding(0, 0, 0, Utils.dipToPx(getResources(), BOTTOM_PADDING));

         // Waits for a layout pass where changed is false, meaning the restored content has
         // settled, then unregisters itself and posts the scroll.
         articleScrollView.setOnLayoutChangedListener(new ArticleScrollView.OnLayoutChangedListener() {

            // Shared between the two runnables: one computes it, the other scrolls to it.
            private int mLastScrollPos = 0;

            final Runnable scrollAction = new Runnable() {
               @Override
               public void run() {
                  if (Utils.isLoggingEnabled())
                     Log.d(DEBUG_TAG + position + "#ArticleScrollView$scrollAction", "Scroll to: " + mLastScrollPos);

                  articleScrollView.scrollTo(0, mLastScrollPos);
               }
            };

            final Runnable getLastScrollPosAction = new Runnable() {
               @Override
               public void run() {
                  // Converts the saved fraction back to pixels, e.g. 0.25 of a 3200 px container
                  // gives 800.
                  mLastScrollPos = (int) (articleContainer.getHeight() * lastRelativeScrollPos);

                  // Removing before posting keeps at most one pending scroll.
                  articleScrollView.removeCallbacks(scrollAction);
                  articleScrollView.post(scrollAction);
               }
            };

            @Override
            public void onLayout( boolean changed, int l, int t, int r, int b ) {
               if (Utils.isLoggingEnabled())
                  Log.d(DEBUG_TAG + position + "#ArticleScrollView$OnLayoutChangedListener", "layout changed: " + changed + ", l: " + l + ", t: " + t + ", r: " + r + ", b: " + b);

               if (!changed) {
                  articleScrollView.removeOnLayoutChangedListener();

                  // The same removal keeps repeated layouts from queueing several computations.
                  articleContainer.removeCallbacks(getLastScrollPosAction);
                  articleContainer.post(getLastScrollPosAction);
               }
            }
         });

         if (Utils.isLoggingEnabled()) {
            Log.d(DEBUG_TAG + position + "#restoreState", "articleScrollView scroll y: " + articleScrollView.getScrollY());
            Log.d(DEBUG_TAG + position + "#restoreState", "articleScrollView visibility: " + articleScrollView.getVisibility());
            Log.d(DEBUG_TAG + position + "#restoreState", "articleContainer visibility: " + articleContainer.getVisibility());
         }
      }
   }

   private void setMainArticleTextContent( Article jsonHelper ) {
      // A single-page article counts as its own last page; the main page always passes its own
      // formatted authors.
      boolean isLast = !jsonHelper.isMultiPage();
      newsArticleView.setTextContent(jsonHelper, true, isLast, jsonHelper.getAuthorsFormatted());
   }

   /**
    * Clears the loading state and shows no image, leaving the placeholder area.
    */
   private void setPlaceholderImage( ArticleView articleView ) {
      articleView.setNewsImageLoading(false);
      articleView.setNewsImage(false);
   }

   /**
    * True shows the placeholder without a spinner and marks loading finished; false shows the
    * article and hides placeholder and spinner.
    */
   private void setErrorStatus( boolean error ) {
      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#setErrorStatus", "" + error);

      if (error) {
         loadingStatus = false;
         articleScrollView.setVisibility(View.GONE);
         articlePlaceholder.setImageResource(R.drawable.article_placeholder);
         articlePlaceholder.setVisibility(View.VISIBLE);
         articleProgressBar.setVisibility(View.GONE);
      }
      else {
         articleScrollView.setVisibility(View.VISIBLE);
         articlePlaceholder.setImageResource(0);
         articlePlaceholder.setVisibility(View.GONE);
         articleProgressBar.setVisibility(View.GONE);
      }
   }

   /**
    * The error state is cleared first, and then the loading branch sets the final visibility of
    * scroll view, placeholder and spinner.
    */
   public void setLoadingStatus( boolean loading ) {
      if (Utils.isLoggingEnabled())
         Log.d(DEBUG_TAG + position + "#setLoadingStatus", "" + loading);

      loadingStatus = loading;
      setErrorStatus(false);

      if (loading) {
         articleScrollView.setVisibility(View.GONE);
         articlePlaceholder.setImageResource(R.drawable.article_placeholder);
         articlePlaceholder.setVisibility(View.VISIBLE);
         articleProgressBar.setVisibility(View.VISIBLE);
      }
      else {
         articleScrollView.setVisibility(View.VISIBLE);
         articlePlaceholder.setImageResource(0);
         articlePlaceholder.setVisibility(View.GONE);
         articleProgressBar.setVisibility(View.GONE);
      }
   }

   public boolean getLoadingStatus() {
      return loadingStatus;
   }

   /**
    * Hides the content behind the placeholder and spinner and scrolls back to the top; the article
    * list itself is left untouched.
    */
   private void resetView() {
      articleScrollView.setVisibility(View.GONE);
      articleScrollView.scrollTo(0, 0);
      // Keeps the first child and removes every later one, so sub pages, indicator and error view
      // must come after it; with a single child nothing is removed.
      articleContainer.removeViews(1, articleContainer.getChildCount() - 1);
      newsArticleView.reset();
      articlePlaceholder.setVisibility(View.VISIBLE);
      articleProgressBar.setVisibility(View.VISIBLE);
      // Sub page numbering and the next sub page URL start again from page 1.
      subPageCounter = 1;
   }

   /**
    * Runs on the activity's executor because it blocks on latches; all track calls are posted to
    * the main looper.
    */
   public void trackMainArticle() {
      Runnable trackerRunnable = new Runnable() {
         @Override
         public void run() {
            if (Utils.isLoggingEnabled())
               Log.d( DEBUG_TAG + position + "#trackMainArticle$tracker",
                  "initiated tracking; waiting for main article data; countdown: " + gotMainArticleDataSignal.getCount() );

            // When a scroll-triggered page has been loaded, only that page is tracked and neither
            // latch is awaited.
            if (latestSubPageTrackingData != null) {
               new Handler( Looper.getMainLooper() )
                  .post( new Runnable() {
                     @Override
                     public void run() {
                        // Checked again on the main thread, since onDestroyView or cancelTasks may
                        // have cleared the field after the post.
                        if (latestSubPageTrackingData != null)
                           latestSubPageTrackingData.track();
                     }
                  } );
            }
            else {
               try {
                  // Blocks until the main article has loaded, failed, or been cancelled.
                  gotMainArticleDataSignal.await();

                  if (Utils.isLoggingEnabled())
                     Log.d(DEBUG_TAG + position + "#trackMainArticle$tracker", "got main article data -> calling track");

                  new Handler( Looper.getMainLooper() )
                     .post( new Runnable() {
                        @Override
                        public void run() {
                           if (mainArticleTrackingData != null)
                              mainArticleTrackingData.track();
                        }
                     } );

                  if (Utils.isLoggingEnabled())
                     Log.d( DEBUG_TAG + position + "#trackMainArticle$tracker",
                        "initiated tracking; waiting for first sub page data; countdown: " + gotFirstSubPageDataSignal.getCount() );

                  try {
                     // Blocks until the first sub page has been loaded or ruled out; only then is
                     // it tracked, after the main article.
                     gotFirstSubPageDataSignal.await();

                     if (firstSubPageTrackingData != null) {
                        if (Utils.isLoggingEnabled())
                           Log.d( DEBUG_TAG + position + "#trackMainArticle$tracker", "got first sub page data -> tracking: " + firstSubPageTrackingData );

                        new Handler( Looper.getMainLooper() )
                           .post( new Runnable() {
                              @Override
                              public void run() {
                                 if (firstSubPageTrackingData != null)
                                    firstSubPageTrackingData.track();
                              }
                           } );
                     }
                  }
                  catch( InterruptedException e ) {
                     e.printStackTrace();
                  }
               }
               catch( InterruptedException e ) {
                  e.printStackTrace();
               }
            }
         }
      };

      MainActivity.getExecutor().execute(trackerRunnable);
   }

   /**
    * Marks the view as loading, then shows the main image with up to three gallery thumbnails, and
    * finally drops its references so the finished task holds nothing from this page.
    */
   private class LoadNewsImageTask extends LoadImageTask {
      /**
       * The hash code makes the log tags of concurrent tasks distinguishable.
       */
      private final String DEBUG_TAG = getClass().getSimpleName() + "$" + hashCode();

      private PageFragment pageFragment = null;
      private ArticleView articleView = null;
      private Article jsonHelper = null;
      private String[] galleryThumbsUrls = null;

      public LoadNewsImageTask(PageFragment pageFragment, ArticleView articleView, Article jsonHelper, String[] galleryThumbsUrls, ImageCache imageCache) {
         super(imageCache);

         this.pageFragment = pageFragment;
         this.articleView = articleView;
         this.jsonHelper = jsonHelper;
         this.galleryThumbsUrls = galleryThumbsUrls;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         articleView.setNewsImageLoading(true);
         if (Utils.isLoggingEnabled())
            Log.d(DEBUG_TAG + "#loadNewsImage$imageTask#onPreExecute", "Getting images!");
      }

      @Override
      protected void onPostExecute( Bitmap[] images ) {
         // Null references mean the task has already detached, so the view is left alone.
         if (pageFragment != null && articleView != null && jsonHelper != null) {
            if (images != null && images.length > 0 && images[0] != null) {
               // Four bitmaps are the main image plus three thumbnails; any other count shows the
               // main image only, and a missing main image shows none.
               if (galleryThumbsUrls != null && images.length == 4) {
                  articleView.setNewsImage(images[0], jsonHelper.hasMainVideo(), jsonHelper.hasMainGallery(), images[1], images[2], images[3]);
               } else
                  articleView.setNewsImage(images[0], jsonHelper.hasMainVideo(), jsonHelper.hasMainGallery());
            }
            else
               articleView.setNewsImage(false);

            articleView.setNewsImageLoading(false);

            if (Utils.isLoggingEnabled())
               Log.d(DEBUG_TAG + "#loadNewsImage$imageTask#onPostExecute", "Done");
         }

         detach();
      }

      /**
       * A cancelled download leaves the view without an image and ends its loading state.
       */
      @Override
      protected void onCancelled( Bitmap[] result ) {
         if (Utils.isLoggingEnabled())
            Log.d(DEBUG_TAG + "#loadNewsImage$imageTask", "Cancelled!");

         articleView.setNewsImage(false);
         articleView.setNewsImageLoading(false);

         detach();
      }

      /**
       * Clearing the references lets the fragment, view and article be released while the task
       * object may still be held elsewhere.
       */
      void detach() {
         pageFragment = null;
         articleView = null;
         jsonHelper = null;
         galleryThumbsUrls = null;
      }
   }

}
