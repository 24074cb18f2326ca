/*
 * Keeps tracking debug values in static fields and shows them in one overlay view that is shared
 * by every activity. The tracking setters store the page-view counters, the IVW content and code,
 * the page name and the analytics log, then reformat the overlay text. attachDebugView inflates
 * the overlay once and reuses it for later activities, and only runs when isDebugViewEnabled
 * passes. Text updates run only when isGeek passes. Tapping the overlay collapses or expands it, a
 * long press resets the counters here and in both trackers, and close saves the disabled
 * preference and detaches the overlay.
 */
package de.zennoza.topnews.util.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.IVWData;
import de.zennoza.topnews.tracking.IVWTracker;
import de.zennoza.topnews.util.Utils;

import java.util.Locale;

public final class GeekTools {

	// -------- ONLY FOR TESTING AND DEBUGGING PURPOSES!! --------
	private static final String	DEBUG_TEXT_UNFORMATTED	= "PageViews: GA %1$d SZM %2$d AI %3$d%nCategory: %4$s%n%5$s%n%6$s%n------%n%7$s";
	/**
	 * These hold the last values reported by the trackers. resetCounters restores the display
	 * defaults: zero, "N/A" and the empty log.
	 */
	private static int			gaCounter				= 0;
	private static int			ivwCounter				= 0;
	private static int			aiCounter				= 0;
	private static IVWData.Content	ivwContent;
	private static String		ivwCode					= "N/A";
	private static String		pageName				= "N/A";
	private static String		gaFullLog				= "";

	private static TextView		debugTextView;
	/**
	 * The overlay is created lazily and the reference is kept after detaching, so the same view
	 * and its listeners are reused for the next activity.
	 */
	private static View			debugView				= null;

	private static ImageView	debugMiniMaxiView;

	public static boolean isGeek() {
		return false;
	}

	public static boolean isDebugViewEnabled() {
		return false;
	}

	private static void disableDebugView() {
		final Context context = TopNewsApplication.getInstance();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(context.getString(R.string.prefs_geek_enable_debug_view_key), false).apply();
	}

	@SuppressLint("InflateParams")
	public static void attachDebugView(final Activity activity) {
		if (isDebugViewEnabled()) {
			// A View can have only one parent, so an existing overlay is first removed from its
			// previous activity and then added to this one further down.
			if (debugView != null) {
				removeDebugView();
			} else {
				// The view is inflated without a root because addContentView supplies its layout
				// params below.
				debugView = activity.getLayoutInflater().inflate(R.layout.view_debug_log, null);

				final ImageView debugIconView = (ImageView) debugView.findViewById(R.id.debug_view_icon);
				final TextView debugHeaderView = (TextView) debugView.findViewById(R.id.debug_view_header);
				final ImageView debugShareView = (ImageView) debugView.findViewById(R.id.debug_view_share);
				debugMiniMaxiView = (ImageView) debugView.findViewById(R.id.debug_view_mini_maxi);
				final ImageView debugCloseView = (ImageView) debugView.findViewById(R.id.debug_view_close);
				debugTextView = (TextView) debugView.findViewById(R.id.debug_view_text);

				// The tag holds the collapsed state as a Boolean, with false meaning the text is
				// shown. Each listener reads the tag, switches the text visibility and the
				// expander icon, and stores the negated value.
				debugMiniMaxiView.setTag(false);
				final View.OnClickListener miniMaximizeListener = new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final Boolean collapsed = (Boolean) debugMiniMaxiView.getTag();
						if (!collapsed) {
							debugTextView.setVisibility(View.GONE);
							debugMiniMaxiView.setImageResource(R.drawable.expander_close_holo_dark);
						} else {
							debugTextView.setVisibility(View.VISIBLE);
							debugMiniMaxiView.setImageResource(R.drawable.expander_open_holo_dark);
						}
						debugMiniMaxiView.setTag(!collapsed);
					}
				};
				debugTextView.setOnClickListener(miniMaximizeListener);
				debugMiniMaxiView.setOnClickListener(miniMaximizeListener);
				debugIconView.setOnClickListener(miniMaximizeListener);
				debugHeaderView.setOnClickListener(miniMaximizeListener);

				// A long press clears the local and tracker counters, then redraws so the overlay
				// shows zeros and "N/A" at once.
				final View.OnLongClickListener resetClickListener = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						resetCounters();
						updateDebugTextView();
						return true;
					}
				};
				debugTextView.setOnLongClickListener(resetClickListener);
				debugIconView.setOnLongClickListener(resetClickListener);
				debugHeaderView.setOnLongClickListener(resetClickListener);

				debugCloseView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The preference is written before detaching, so the overlay stays off for
						// later attach calls that read it.
						disableDebugView();
						if (debugView != null) {
							removeDebugView();
						}
					}
				});
				debugShareView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The shared text is whatever the overlay currently shows, with the app
						// version in the subject.
						final String subject = "Android FOCUS Top Nachrichten App v" + Utils.getFullVersion();
						final String shareText = String.valueOf(debugTextView.getText());
						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
						Utils.startActivity(activity, Intent.createChooser(intent, activity.getString(R.string.menu_share)));
					}
				});
			}

			Log.d(Utils.getLogTag(GeekTools.class, "attachDebugView"), "Attaching debug view to " + activity + ".");
			activity.addContentView(debugView, new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));

		}
	}

	/**
	 * debugView must be non-null, because it is dereferenced without a check. The method only
	 * detaches the view and keeps the static reference.
	 */
	private static void removeDebugView() {
		final ViewGroup parent = (ViewGroup) debugView.getParent();
		if (parent != null) {
			Log.d(Utils.getLogTag(GeekTools.class, "attachDebugView"), "Detaching debug view.");
			parent.removeView(debugView);
		}
	}

	/**
	 * Besides the local fields, this also resets the counters held by IVWTracker and
	 * AnalyticsTracker, so the next values the trackers report start from zero.
	 */
	private static void resetCounters() {
		gaCounter = 0;
		ivwCounter = 0;
		aiCounter = 0;
		ivwContent = null;
		ivwCode = "N/A";
		pageName = "N/A";
		gaFullLog = "";
		IVWTracker.resetCounter();
		AnalyticsTracker.resetCounter();
	}

	/**
	 * The values fill the format's seven positional slots in order: the GA, IVW and AI counters,
	 * then ivwContent as the category (printed as "null" when it is unset), the IVW code, the page
	 * name and the GA log. %n becomes the platform line separator.
	 */
	private static void updateDebugTextView() {
		if (isGeek() && debugTextView != null) {
			final String debugText = String.format(Locale.GERMANY, DEBUG_TEXT_UNFORMATTED,
					gaCounter, ivwCounter, aiCounter, ivwContent, ivwCode, pageName, gaFullLog);
			debugTextView.setText(debugText);
		}
	}

	/**
	 * This stores the analytics values and redraws the overlay immediately; the other counters
	 * keep their last values.
	 */
	public static void setAnalyticsValues(final int counter, final String lastPageName, final String gaFullLog) {
		gaCounter = counter;
		pageName = lastPageName;
		GeekTools.gaFullLog = gaFullLog;
		updateDebugTextView();
	}

	/**
	 * The parameters shadow the static fields, so the fields are addressed through the class name.
	 */
	public static void setIVWValues(final int ivwCounter, final IVWData.Content ivwContent, final String ivwCode) {
		GeekTools.ivwCounter = ivwCounter;
		GeekTools.ivwContent = ivwContent;
		GeekTools.ivwCode = ivwCode;
		updateDebugTextView();
	}

	private GeekTools() {
	}
}
