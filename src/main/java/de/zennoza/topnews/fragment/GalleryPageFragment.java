package de.zennoza.topnews.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.zennoza.topnews.R;
import de.zennoza.topnews.activity.GalleryActivity;
import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.util.Utils;
import de.zennoza.topnews.util.data.LoadImageTask;

/**
 * The fragment class for a single gallery image in the {@link GalleryActivity}.
 * <p/>
 * This display a single image of a gallery with an optional headline and optional image credit.
 */
public class GalleryPageFragment extends SherlockFragment {

    private final String DEBUG_TAG = "GalleryPageFragment";

    private static final String POSITION = "position";
    private static final String IMAGE_TEXT = "imageText";
    private static final String IMAGE_CREDIT = "imageCredit";
    private static final String IMAGE_URL = "imageUrl";

    private int position;
    private ImageView imageView;
    private LinearLayout imageSubTextBox;
    private TextView imageText;
    private TextView imageCredit;
    private ProgressBar progressBar;

    private LoadImageTask loadImageTask;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so imageSubTextBox is still unset here. The listeners
        // only read it once an animation starts, and showSubText starts animations only after the
        // view exists.
        initAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_page_fragment, container, false);
        // Arguments exist only when the fragment was built through newInstance. A fragment created
        // with the plain constructor fails here.
        position = getArguments().getInt(POSITION);
        imageView = (ImageView) v.findViewById(R.id.galleryImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GalleryActivity) getSherlockActivity()).toggleUi();
            }
        });
        imageSubTextBox = (LinearLayout) v.findViewById(R.id.imageSubTextBox);
        imageText = (TextView) v.findViewById(R.id.galleryImageText);
        imageCredit = (TextView) v.findViewById(R.id.galleryImageCredit);
        progressBar = (ProgressBar) v.findViewById(R.id.galleryProgressBar);

        if (Utils.isLoggingEnabled()) {
            Log.d(DEBUG_TAG + "#onCreateView", "CALLED!");
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GalleryActivity) getActivity()).setFragment(this);
        if (Utils.isLoggingEnabled()) {
            Log.d(DEBUG_TAG + position + "#onActivityCreated()", "Fragment ID: " + getId() + ", TAG: " + getTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay is matched to the activity's current UI state without animation. The image
        // is then loaded again on every resume, since onPause cancels any running load.
        showSubText(((GalleryActivity) getSherlockActivity()).isUiVisible(), false);
        loadImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task is null if no load has been started yet.
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
    }

    /**
     * Creates a new instance of this Fragment with and the required parameters put into a Bundle.
     *
     * @param position    The position of this Fragment inside the gallery
     * @param imageText   The text of the Image
     * @param imageCredit The Image Credit, if any
     * @param imageUrl    The Image Url
     * @return A newly created Fragment instance
     */
    public static Fragment newInstance(int position, String imageText, String imageCredit, String imageUrl) {
        GalleryPageFragment galleryPageFragment = new GalleryPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        bundle.putString(IMAGE_TEXT, imageText);
        bundle.putString(IMAGE_CREDIT, imageCredit);
        bundle.putString(IMAGE_URL, imageUrl);
        // The values travel in the arguments bundle so they survive the fragment being recreated
        // by the system.
        galleryPageFragment.setArguments(bundle);
        return galleryPageFragment;
    }

    /**
     * Returns the position of this {@code Fragment} inside the gallery.
     *
     * @return the position of this {@code Fragment}
     */
    public int getPosition() {
        return position;
    }

    /**
     * Shows the Overlay with the text and image credit or hides it depending on the {@code show} parameter.
     * If {@code animate} is {@code true} then a fade in/out animation will be shown before showing/hiding.
     *
     * @param show    Whether to show the overlay or hide it
     * @param animate Whether to use a fade in/out animation fade the overlay in/out or not
     */
    public void showSubText(boolean show, boolean animate) {
        if (show) {
            if (animate) {
                // Visibility is not changed here: the fade-in listener makes the box visible when
                // the animation starts.
                imageSubTextBox.startAnimation(fadeInAnimation);
            } else {
                imageSubTextBox.setVisibility(View.VISIBLE);
            }
        } else {
            if (animate) {
                // The fade-out listener hides the box only when the animation ends, so the fade
                // stays visible.
                imageSubTextBox.startAnimation(fadeOutAnimation);
            } else {
                // INVISIBLE keeps the box's layout space, unlike GONE.
                imageSubTextBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Initializes the Fade In and Fade Out animations to fade in/out the image overlay.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageSubTextBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageSubTextBox.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Starts a new {@link LoadImageTask} to load and show the Image.
     */
    private void loadImage() {
        this.progressBar.setVisibility(View.VISIBLE);
        final String imageText = getArguments().getString(IMAGE_TEXT);
        final String imageCredit = getArguments().getString(IMAGE_CREDIT);
        String imageUrl = getArguments().getString(IMAGE_URL);
        // UI visibility is captured once before loading. onPostExecute applies this captured
        // value, not the state at completion.
        final boolean visible = ((GalleryActivity) getSherlockActivity()).isUiVisible();

        loadImageTask = new LoadImageTask(MainActivity.getBitmapCache()) {
            @Override
            protected void onPostExecute(Bitmap[] images) {
                // A null result, an empty array or a null first bitmap all count as failure and
                // show the placeholder.
                if (images != null && images.length > 0 && images[0] != null) {
                    imageView.setImageBitmap(images[0]);
                    GalleryPageFragment.this.imageText.setText(imageText);
                    // A null or empty credit hides the credit line with GONE, so it takes no
                    // space.
                    if (imageCredit != null && imageCredit.length() > 0) {
                        // The credit is inserted into the image_credit_gallery format string.
                        GalleryPageFragment.this.imageCredit.setText(String.format(getSherlockActivity().getString(R.string.image_credit_gallery), imageCredit));
                        GalleryPageFragment.this.imageCredit.setVisibility(View.VISIBLE);
                    } else {
                        GalleryPageFragment.this.imageCredit.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    if (visible) {
                        imageSubTextBox.setVisibility(View.VISIBLE);
                    } else {
                        imageSubTextBox.setVisibility(View.INVISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.image_placeholder);
                    imageSubTextBox.setVisibility(View.INVISIBLE);
                }
            }
        };
        loadImageTask.execute(imageUrl);
    }

    public void onDestroyByViewPager() {
        // Clears the image so the ImageView no longer holds the bitmap once the pager drops this
        // page.
        imageView.setImageBitmap(null);
    }

}
