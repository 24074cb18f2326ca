package de.zennoza.topnews.resource;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;

/**
 * Constants of the app.
 */
public class Constants {

	/**
	 * The timespans of the spinner, in its order: the home feed and the ranking feeds. Codes and
	 * positions match the arrays pref_entryValues_timespan and pref_entries_timespan.
	 */
	public enum TIMESPAN {
		_HOME("home", 0, "home.json"),
		_6H("6h", 1, "ranking/6h.json"),
		_24H("24h", 2, "ranking/24h.json"),
		_7D("7d", 3, "ranking/7d.json");

		private final String code;
		private final int pos;
		private final String path;

		TIMESPAN(String code, int pos, String path) {
			this.code = code;
			this.pos = pos;
			this.path = path;
		}

		public String getCode() {
			return code;
		}

		public int getPos() {
			return pos;
		}

		/** The feed's address, below the news service's base address. */
		public String getUrl() {
			return TopNewsApplication.getInstance().getString(R.string.news_service_base_url) + path;
		}

		/** Unknown codes, null included, give the home feed. */
		public static TIMESPAN getByCode(String code) {
			for (TIMESPAN timespan : values()) {
				if (timespan.code.equals(code)) {
					return timespan;
				}
			}
			return _HOME;
		}

		/** Positions outside the spinner give the home feed. */
		public static TIMESPAN getByPos(int pos) {
			for (TIMESPAN timespan : values()) {
				if (timespan.pos == pos) {
					return timespan;
				}
			}
			return _HOME;
		}

		/** The code, as tracking reports it. */
		@Override
		public String toString() {
			return code;
		}
	}

	private Constants() {
	}
}
