/*
 * Shows one news article by inflating article_view, filling its text fields from an Article, and
 * showing a lead image that can stand for a video, a gallery or a plain picture. Each text setter
 * hides its TextView when the value is null or empty. reset() clears the media helpers, the images
 * and all text so the view can be reused. The helper set most recently decides what a tap on the
 * image does: video wins over gallery, and with neither the image URL is opened in an external
 * viewer. Video plays and image views are reported to the tracking classes.
 */
package de.zennoza.topnews.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.activity.GalleryActivity;
import de.zennoza.topnews.resource.PseudoVideoQuality;
import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.Categories;
import de.zennoza.topnews.tracking.PageViewTrackingData;
import de.zennoza.topnews.tracking.VideoActions;
import de.zennoza.topnews.tracking.event.VideoEvent;
import de.zennoza.topnews.util.StringUtils;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.json.Article;
import de.zennoza.topnews.util.json.GalleryJsonHelper;
import de.zennoza.topnews.util.json.ImageJsonHelper;
import de.zennoza.topnews.util.json.VideoJsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArticleView extends LinearLayout {

  private final String DEBUG_TAG = "ArticleView";

  private TextView overhead;
  private TextView headline;
  private TextView timestamp;
  private TextView prefix;
  private NewsImageView newsImageView;
  private GalleryThumbsContainerView thumbsView;
  private TextView newsText;
  private TextView imageCredit;
  private TextView authors;

  /**
   * Only read when building the video tracking event; cleared by reset.
   */
  private String pageName = null;

  private ImageJsonHelper imageJsonHelper = null;
  private VideoJsonHelper videoJsonHelper = null;
  private GalleryJsonHelper galleryJsonHelper = null;

  public ArticleView(Context context) {
    super(context);
    init();
  }

  public ArticleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }


  /**
   * Drops the helpers first, so a tap after reset opens nothing until new helpers are set.
   */
  public void reset() {
    clearVariables();
    clearImages();
    clearTextContent();
  }

  /**
   * This overload never shows the timestamp and always uses the article's own formatted authors.
   */
  public void setTextContent(final Article jsonHelper, final boolean showAuthors) {
    setTextContent(jsonHelper, false, showAuthors, jsonHelper.getAuthorsFormatted());
  }

  public void setTextContent(final Article jsonHelper, final boolean showTimestamp, final boolean showAuthors, final String authors) {
    if (showTimestamp) setTimestamp(jsonHelper.getTimestamp());
    setOverhead(jsonHelper.getOverhead());
    setHeadline(jsonHelper.getHeadline());
    setPrefix(jsonHelper.getPrefix());
    setNewsText(jsonHelper.getNewsText());
    if(showAuthors){
    	setAuthors(authors);
    } else {
    	setAuthors(null);
    }
  }
  
  /**
   * The value is taken as seconds and multiplied in long arithmetic to milliseconds; zero or
   * negative hides the field, which is how clearTextContent's -1 hides it. The date is formatted
   * in German style with " Uhr" appended.
   */
  void setTimestamp(final long timestampL) {
  	if (timestampL <= 0) {
  		timestamp.setVisibility(View.GONE);
  	} else {
  		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY);
  		Date resultDate = new Date(1000 * timestampL);
  		timestamp.setText(sdf.format(resultDate) + " Uhr");
  		timestamp.setVisibility(View.VISIBLE);
  	}
  }

  void setOverhead(String overheadText) {

    if (overheadText == null || overheadText.length() == 0) {
      overhead.setVisibility(GONE);
    } else {
      overhead.setText(overheadText);
      overhead.setVisibility(VISIBLE);
    }
  }

  public String getHeadline() {
    return headline.getText().toString();
  }

  void setHeadline(String headlineText) {

    if (headlineText == null || headlineText.length() == 0) {
      headline.setVisibility(GONE);
    } else {
      headline.setText(headlineText);
      // With logging on, the view's tag is appended to the headline, and getHeadline then returns
      // that text, tag included.
      if (Utils.isLoggingEnabled()) headline.setText(headlineText + this.getTag());
      headline.setVisibility(VISIBLE);
    }
  }

  void setPrefix(String prefixText) {

    if (prefixText == null || prefixText.length() == 0) {
      prefix.setVisibility(GONE);
    } else {
      prefix.setText(prefixText);
      prefix.setVisibility(VISIBLE);
    }
  }

  void setNewsText(String newsTextText) {

    if (newsTextText == null || newsTextText.length() == 0) {
      newsText.setVisibility(GONE);
    } else {
      // Links in the spanned text are only tappable because init gave newsText a
      // LinkMovementMethod.
      newsText.setText(StringUtils.createClickableSpanned(getContext(), newsTextText));
      newsText.setVisibility(VISIBLE);
    }
  }

  /**
   * Decodes the placeholder drawable on every call and shows it without a gallery.
   */
  public void setNewsImage(final boolean hasVideo) {
    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.image_placeholder);
    setNewsImage(bitmap, hasVideo, false);
  }

  public void setNewsImage(final Bitmap newsImageBitmap, final boolean hasVideo, final boolean hasGallery) {
    setNewsImage(newsImageBitmap, hasVideo, hasGallery, null, null, null);
  }

  public void setNewsImage(final Bitmap newsImageBitmap, final boolean hasVideo, final boolean hasGallery, final Bitmap thumb1, final Bitmap thumb2, final Bitmap thumb3) {

    newsImageView.setNewsImage(newsImageBitmap, hasVideo, hasGallery);

    if (hasGallery) {
      // Thumbs may be null; the thumbs container shows a placeholder for each null slot.
      thumbsView.setThumbs(new Bitmap[]{thumb1, thumb2, thumb3});
      thumbsView.setVisibility(VISIBLE);
    } else {
      thumbsView.setVisibility(GONE);
    }
  }

  public void setNewsImageBorders(final boolean bottomBorder) {
    newsImageView.setNewsImageBorders(true, bottomBorder);
  }

  public void setNewsImageContentDesc(final String desc) {
    newsImageView.setNewsImageDescription(desc);
  }

  public void setInlineNewsImageCredit(final String newsImageCredit) {

    // Null or empty credit hides the line; otherwise the credit is inserted into the
    // image_credit_inline_text format string.
    if (newsImageCredit == null || newsImageCredit.length() <= 0) {
      imageCredit.setVisibility(GONE);
    } else {
      String imageCreditText = String.format(getContext().getString(R.string.image_credit_inline_text), newsImageCredit);
      imageCredit.setText(imageCreditText);
      imageCredit.setVisibility(VISIBLE);
    }
  }

  public void hideNewsImage() {
    newsImageView.setVisibility(GONE);
  }

  public void setNewsImageLoading(boolean loading) {
    newsImageView.setLoadingStatus(loading);
  }

  public void setPageName(final String pageName) {
    this.pageName = pageName;
  }

  public void setImageJsonHelper(final ImageJsonHelper imageJsonHelper) {
    this.imageJsonHelper = imageJsonHelper;
  }

  /**
   * A video replaces any gallery helper, so a tap on the image plays the video rather than opening
   * the gallery.
   */
  public void setVideoJsonHelper(final VideoJsonHelper videoJsonHelper) {
    this.videoJsonHelper = videoJsonHelper;

    if (galleryJsonHelper != null) {
      Log.w("ArticleView#setVideoJsonHelper", "GalleryJsonHelper overridden by VideoJsonHelper!");
      galleryJsonHelper = null;
    }
  }

  /**
   * Ignored when a video helper already exists, so setting video then gallery keeps the video,
   * while setting gallery then video drops the gallery.
   */
  public void setGalleryJsonHelper(final GalleryJsonHelper galleryJsonHelper) {
    if (videoJsonHelper == null) {
      this.galleryJsonHelper = galleryJsonHelper;
    } else {
      Log.w("ArticleView#setGalleryJsonHelper", "GalleryJsonHelper not set! A VideoJsonHelper already exists!");
    }
  }

  /**
   * Inflates the layout into this view and looks up all child views; every setter depends on these
   * fields, so both constructors call this first.
   */
  private void init() {

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.article_view, this);

    newsImageView = (NewsImageView) v.findViewById(R.id.newsImageView);
    newsImageView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Order of checks sets precedence: video, then gallery, then a plain image view.
        if (videoJsonHelper != null) {
          startVideo();
        } else if (galleryJsonHelper != null) {
          startImageGallery();
        } else {
          viewImage();
        }
      }
    });

    thumbsView = (GalleryThumbsContainerView) v.findViewById(R.id.galleryThumbsContainer);
    // A tap on the thumbnail row always opens the gallery, whatever helpers are set.
    thumbsView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        startImageGallery();
      }
    });

    overhead = (TextView) v.findViewById(R.id.overhead);
    headline = (TextView) v.findViewById(R.id.headline);
    timestamp = (TextView) v.findViewById(R.id.timestamp);
    prefix = (TextView) v.findViewById(R.id.prefix);
    newsText = (TextView) v.findViewById(R.id.newsText);
    newsText.setMovementMethod(LinkMovementMethod.getInstance());
    imageCredit = (TextView) v.findViewById(R.id.imageCredit);
    authors = (TextView) v.findViewById(R.id.authors);

    setBackgroundColor(getResources().getColor(android.R.color.transparent));
    setFonts(getContext());
  }

  /**
   * Typefaces are loaded from assets for every new view; headline and timestamp share one font,
   * overhead and body text another.
   */
  private void setFonts(Context context) {
    Typeface overheadFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    overhead.setTypeface(overheadFont);
    Typeface headlineFont = Typeface.createFromAsset(context.getAssets(), "fonts/YogaMobiPro.ttf");
    headline.setTypeface(headlineFont);
    timestamp.setTypeface(headlineFont);
    Typeface prefixFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    prefix.setTypeface(prefixFont);
    newsText.setTypeface(overheadFont);
    Typeface imageCreditFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
    imageCredit.setTypeface(imageCreditFont);
    Typeface authorsFont = Typeface.createFromAsset(context.getAssets(), "fonts/YogaMobiPro-Italic.ttf");
    authors.setTypeface(authorsFont);
    
  }

  /**
   * Does nothing without an image helper or URL. The URL is picked for the screen density, and the
   * click is tracked only after the viewer activity starts; if none is found a toast is shown
   * instead.
   */
  private void viewImage() {

    if (imageJsonHelper != null) {
      final String imageUrl = imageJsonHelper.getUrl(false, Utils.getScreenDensity(TopNewsApplication.getInstance()));
      if (imageUrl != null) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(imageUrl), "image/*");
        try {
          getContext().startActivity(intent);
          // track image click event
          PageViewTrackingData.createDataFromTrackable(true, getClass(), Categories.IMAGE, imageJsonHelper)
              .setIVWData();
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getContext(), R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  private void startImageGallery() {
    final Intent intent = new Intent(getContext(), GalleryActivity.class);
    // The gallery helper travels to GalleryActivity as its string form under the
    // "intentExtraGalleryJson" extra.
    intent.putExtra("intentExtraGalleryJson", galleryJsonHelper.toString());
    getContext().startActivity(intent);
  }

  private void startVideo() {
    // Tracks before launching, so the play is recorded even when no player activity is found.
    // Without a video URL nothing is launched.
    trackVideoStart();

    if (videoJsonHelper != null && videoJsonHelper.getMp4Url() != null) {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(videoJsonHelper.getMp4Url()), "video/*");
      try {
        getContext().startActivity(intent);
      } catch (final ActivityNotFoundException e) {
        Toast.makeText(getContext(), R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Quality is always reported as HD. With no video helper the credit and URL are null, yet both
   * the analytics event and the page-view data are still sent.
   */
  private void trackVideoStart() {
    final PseudoVideoQuality pseudoVideoQuality = PseudoVideoQuality.HD;
    final String credit = videoJsonHelper != null ? videoJsonHelper.getCredit() : null;
    final String mp4Url = videoJsonHelper != null ? videoJsonHelper.getMp4Url() : null;
    final VideoEvent videoEvent = new VideoEvent(pageName, "mp4", pseudoVideoQuality, credit, mp4Url, VideoActions.PLAY_BUTTON_CLICKED);
    AnalyticsTracker.trackEvent(videoEvent);
    PageViewTrackingData.createVideoData(true, getClass(), Categories.VIDEO, videoJsonHelper, pseudoVideoQuality)
        .setIVWDataForVideo();
  }
  
  private void setAuthors(String authorsString) {
    if (authorsString==null || authorsString.length()==0) {
      authors.setVisibility(GONE);
    } else {
      authors.setText(authorsString);
      authors.setVisibility(VISIBLE);
    }
  }

  private void clearVariables() {
    pageName = null;
    imageJsonHelper = null;
    videoJsonHelper = null;
    galleryJsonHelper = null;
  }

  /**
   * Each setter given null or -1 hides its field, so after this every text view is gone.
   */
  private void clearTextContent() {
  	setTimestamp(-1);
    setOverhead(null);
    setHeadline(null);
    setPrefix(null);
    setNewsText(null);
    setAuthors(null);
  }

  private void clearImages() {
    newsImageView.clear();
    thumbsView.clear();
  }
}
