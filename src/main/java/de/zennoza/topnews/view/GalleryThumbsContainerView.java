/*
 * Holds three gallery thumbnail ImageViews inflated from gallery_thumbs_container. setThumbs fills
 * each slot with its bitmap or a placeholder and shows the row, while clear empties every slot and
 * hides the row.
 */
package de.zennoza.topnews.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.zennoza.topnews.R;

public class GalleryThumbsContainerView extends LinearLayout {

  /**
   * Must match the three ImageView ids looked up in init; setThumbs and clear loop over exactly
   * this many slots.
   */
  private static final int MAX_THUMBS = 3;

  private final String DEBUG_TAG = this.getClass().getSimpleName() + "$" + this.hashCode();

  private final ImageView[] thumbsImageViews = new ImageView[MAX_THUMBS];

  public GalleryThumbsContainerView(final Context context) {
    super(context);
    init(context);
  }

  public GalleryThumbsContainerView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * The array needs at least MAX_THUMBS entries, and any beyond that are ignored; a null array
   * changes nothing, not even visibility. A null entry gets the placeholder image.
   */
  public void setThumbs(final Bitmap[] thumbs) {
    if (thumbs != null) {
      for (int i = 0; i < MAX_THUMBS; i++) {
        if (thumbs[i] != null) {
          thumbsImageViews[i].setImageBitmap(thumbs[i]);
        } else {
          thumbsImageViews[i].setImageResource(R.drawable.image_placeholder);
        }
      }

      setVisibility(VISIBLE);
    }
  }

  /**
   * Sets null images, so the slots stay blank rather than showing placeholders until setThumbs
   * runs again.
   */
  public void clear() {
    for (int i = 0; i < MAX_THUMBS; i++) {
      thumbsImageViews[i].setImageBitmap(null);
    }

    setVisibility(GONE);
  }

  private void init(final Context context) {
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View v = inflater.inflate(R.layout.gallery_thumbs_container, this);

    thumbsImageViews[0] = (ImageView) v.findViewById(R.id.galleryThumb1);
    thumbsImageViews[1] = (ImageView) v.findViewById(R.id.galleryThumb2);
    thumbsImageViews[2] = (ImageView) v.findViewById(R.id.galleryThumb3);
  }
}
