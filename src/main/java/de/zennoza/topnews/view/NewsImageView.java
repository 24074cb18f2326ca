package de.zennoza.topnews.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.zennoza.topnews.R;
import de.zennoza.topnews.activity.MainActivity;

/**
 *
 * A view in which an image for a news_list_item can be shown.
 *
 * Based on a LinearLayout, the view consists of a newsImage-ImageView, a videoIcon-ImageView,
 * a galleryIcon-ImageView, a progress bar and top and bottom borders.
 * The image and the visibility of the icons are set through setNewsImage().
 *
 */
public class NewsImageView extends LinearLayout {

    /**
     * The hash code keeps log lines from different instances apart.
     */
    private final String DEBUG_TAG = getClass().getSimpleName() + "$" + hashCode();

    private Context context;

    private ProgressBar newsImageProgressBar;

    private View topBorder1;
    private View topBorder2;
    private View bottomBorder1;
    private View bottomBorder2;
    private ImageView newsImage;
    private ImageView videoIcon;
    private ImageView galleryIcon;

    public NewsImageView(Context context) {
        super(context);
        init(context);
    }

    public NewsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Removes the content of the view. Sets the icons to GONE and the image to transparent.
     */
    public void clear() {
        galleryIcon.setVisibility(GONE);
        videoIcon.setVisibility(GONE);
        newsImage.setImageResource(android.R.color.transparent);
    }

    /**
     * Sets an image and flags whether the video icon or the gallery icon should be visible.
     *
     * @param newsImageBitmap the Bitmap which should be set as the image
     * @param showVideoIcon true if the video-icon should be shown, false otherwise
     * @param showGalleryIcon true if the gallery-icon should be shown (ignored if the video-icon is shown)
     */
    public void setNewsImage(Bitmap newsImageBitmap, boolean showVideoIcon, boolean showGalleryIcon) {
        if(newsImageBitmap == null) {
            Log.i(DEBUG_TAG + "#setNewsImage()", "Provided bitmap is NULL. Setting visibility to GONE.");
            // A null bitmap hides the whole view, not only the image.
            setVisibility(GONE);
        } else {
            newsImage.setImageBitmap(newsImageBitmap);
            newsImage.setVisibility(VISIBLE);

            // The video icon takes precedence, so the gallery flag only matters when no video icon
            // is shown.
            if(showVideoIcon) {
                galleryIcon.setVisibility(GONE);
                videoIcon.setVisibility(VISIBLE);
            } else if (showGalleryIcon) {
                videoIcon.setVisibility(GONE);
                galleryIcon.setVisibility(VISIBLE);
            } else {
                videoIcon.setVisibility(GONE);
                galleryIcon.setVisibility(GONE);
            }

            setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the top and bottom borders of the newsImage view
     * @param top true if the top borders should be set to visible
     * @param bottom true if the bottom border should be set to visible
     */
    public void setNewsImageBorders(boolean top, boolean bottom) {
        if(top) {
            topBorder1.setVisibility(VISIBLE);
            topBorder2.setVisibility(VISIBLE);
        } else {
            topBorder1.setVisibility(GONE);
            topBorder2.setVisibility(GONE);
        }

        if(bottom) {
            bottomBorder1.setVisibility(VISIBLE);
            bottomBorder2.setVisibility(VISIBLE);
        } else {
            bottomBorder1.setVisibility(GONE);
            bottomBorder2.setVisibility(GONE);
        }
    }

    public void setNewsImageDescription(String desc) {
        newsImage.setContentDescription(desc);
    }

    public void setLoadingStatus(boolean loading)
    {
        // This always makes the view visible again, which undoes the GONE set by setNewsImage()
        // for a null bitmap.
        setVisibility(VISIBLE);

        if(loading)
        {
            // While loading, any earlier image and icons are removed so that only the progress bar
            // shows.
            clear();
            newsImageProgressBar.setVisibility(VISIBLE);
        }
        else
        {
            newsImageProgressBar.setVisibility(GONE);
        }
    }

    private void init(Context context) {
        this.context = context;
        // Since the layout is inflated into this view as its root, v refers to this view itself.
        final View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_image_view, this);

        // The listener is only needed while no portrait width is known yet; once it is set, later
        // instances size themselves directly below.
        if (MainActivity.sPortraitWidth == -1) {
            v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Earlier passes can measure a width of 0, so the listener stays registered
                    // until a non-zero width has been seen.
                    if (v.getMeasuredWidth() != 0)
                        v.getViewTreeObserver().removeOnPreDrawListener(this);

                    // newsImage is assigned later in init(), but this callback only runs on a
                    // pre-draw pass after init() has returned.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newsImage.getLayoutParams();

                    // Set the sPortraitWidth so all imageViews will have the same width and a 16:9 height.
                    // A width of 0 from an early pass is not taken, so -1 still means unknown.
                    if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                            && v.getMeasuredWidth() != 0){
                        // This is a shared static, so the first non-zero portrait measurement
                        // decides the width of every later NewsImageView.
                        MainActivity.sPortraitWidth = v.getMeasuredWidth();

                        // Only a positive width is persisted, so a 0 measured during an early pass
                        // is never written to the preferences.
                        if (MainActivity.sPortraitWidth > 0) {
                            // Save the sPortraitWidth in the default sharedPreferences.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                            prefs.edit().putInt(getContext().getString(R.string.pref_key_portrait_width), MainActivity.sPortraitWidth).apply();
                        }

                        params.width = v.getMeasuredWidth();
                        // This gives a 16:9 height, truncated toward zero; for example, a width of
                        // 1080 gives 1080 * 0.5625 = 607.5, stored as 607.
                        params.height = (int)(v.getMeasuredWidth() * (9 / (float) 16));
                    }

                    newsImage.setLayoutParams(params);

                    // Returning true lets the current draw pass go ahead.
                    return true;
                }
            });
        }

        newsImage = (ImageView) v.findViewById(R.id.newsImage);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newsImage.getLayoutParams();

        // Resize height according to the orientation and if a sPortraitWidth is available.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Landscape
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);
            // In landscape, the image takes 70% of the display height; for example, 1080 pixels
            // become 756.
            int landscapeHeight = (int) (displayMetrics.heightPixels * 0.70f);

            params = (RelativeLayout.LayoutParams) newsImage.getLayoutParams();
            params.height = landscapeHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            newsImage.setLayoutParams(params);
        }else {
            // If no width is known yet, the XML layout params stay in place until the pre-draw
            // listener replaces them.
            if (MainActivity.sPortraitWidth != -1) {
                params.width = MainActivity.sPortraitWidth;
                params.height = (int) (MainActivity.sPortraitWidth * (9 / (float) 16));
                newsImage.setLayoutParams(params);
            }
        }

        videoIcon = (ImageView) v.findViewById(R.id.videoIcon);
        galleryIcon = (ImageView) v.findViewById(R.id.galleryIcon);

        newsImageProgressBar = (ProgressBar) v.findViewById(R.id.newsImageProgressBar);

        topBorder1 = v.findViewById(R.id.newsImageTopBorder1);
        topBorder2 = v.findViewById(R.id.newsImageTopBorder2);

        bottomBorder1 = v.findViewById(R.id.newsImageBottomBorder1);
        bottomBorder2 = v.findViewById(R.id.newsImageBottomBorder2);
    }
}
