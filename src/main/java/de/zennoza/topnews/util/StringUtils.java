package de.zennoza.topnews.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import de.zennoza.topnews.tracking.AnalyticsTracker;
import de.zennoza.topnews.tracking.event.ExitLink;

public class StringUtils {

	/**
	 * Links to FOCUS articles open the FOCUS app, all other links open externally and are tracked as exit links.
	 *
	 * @param htmlString html string mostly with a tag
	 * @return a {@link Spanned} with clickable link functionality
	 */
	public static Spanned createClickableSpanned(@NonNull final Context context, @NonNull String htmlString) {
		// The fromHtml result is copied into a SpannableString so its URLSpans can be swapped;
		// each replacement keeps the original start, end and flags.
		Spanned rawText = Html.fromHtml(getJellyBeanFixedString(htmlString));
		SpannableString result = new SpannableString(rawText);
		URLSpan[] spans = rawText.getSpans(0, rawText.length(), URLSpan.class);
		for (URLSpan span : spans) {
			final String url = span.getURL();
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			int flags = result.getSpanFlags(span);
			result.removeSpan(span);
			// startFOLApp reads the article id between "_id_" and ".html", so only URLs holding both
			// open the app.
			if ((url.contains("://json.zennoza.de/") || url.contains("://www.zennoza.de/")) && url.contains("_id_") && url.contains(".html")) {
				InternalUrlSpan internalSpan = new InternalUrlSpan(url);
				internalSpan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.startFOLApp(context, url);
					}
				});
				result.setSpan(internalSpan, start, end, flags);
			} else {
				result.setSpan(new ExternalUrlSpan(url), start, end, flags);
			}
		}
		return result;
	}

	private static class ExternalUrlSpan extends URLSpan {
		final Uri uri;

		public ExternalUrlSpan(String url) {
			super(url);
			uri = Uri.parse(url);

		}

		@Override
		public void onClick(@NonNull View widget) {
			// The parent opens the link; the exit is then tracked with the host and path parsed at
			// construction.
			super.onClick(widget);
			AnalyticsTracker.trackEvent(new ExitLink(uri));

		}
	}

	private static class InternalUrlSpan extends URLSpan {
		View.OnClickListener listener;

		public InternalUrlSpan(String url) {
			super(url);
		}

		/**
		 * The parent is not called, so the URL is not opened here; without a listener a click does
		 * nothing.
		 */
		@Override
		public void onClick(@NonNull View view) {
			if (listener != null) {
				listener.onClick(view);
			}
		}

		public void setOnClickListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Adds a space after each closing b, i, a and p tag; null becomes an empty string. Example:
	 * "<b>A</b>B" becomes "<b>A</b> B".
	 */
	private static String getJellyBeanFixedString(String string) {
		if (string == null) string = "";
		string = string.replace("</b>", "</b> ");
		string = string.replace("</i>", "</i> ");
		string = string.replace("</a>", "</a> ");
		string = string.replace("</p>", "</p> ");
		return string;
	}
}
