package de.zennoza.topnews.resource;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.zennoza.topnews.R;

import java.util.Locale;

/**
 * A simple class to handle Tracking URLs for different App Stores.
 */
@SuppressWarnings("SameParameterValue")
public enum AppStores {
    /**
     * Google Play's short identifier is empty, while the others have one- or two-letter
     * identifiers.
     */
    GOOGLE_PLAY("market://details?id=", "", "Google Play"),
    AMAZON("http://www.amazon.com/gp/mas/dl/android?p=", "am", "Amazon"),
    SAMSUNG("samsungapps://ProductDetail/", "s", "Samsung"),
    BLACKBERRY("appworld://content/", "bb", "BlackBerry");

    private final String appStoreUrlPrefix;
    private final String identifier;
    private final String appStoreName;

    AppStores(String appStoreUrlPrefix, String identifier, String appStoreName) {
        this.appStoreUrlPrefix = appStoreUrlPrefix;
        this.identifier = identifier;
        this.appStoreName = appStoreName;
    }

    public String getShortIdentifier() {
        return this.identifier;
    }

    public String getAppStoreName() {
        return this.appStoreName;
    }

    /**
     * Send the Intent to the App Store. The {@link Intent} required URI has to be given
     * as parameter {@code appStoreUrl}. If the {@link Intent} creates a
     * {@link ActivityNotFoundException} then a Toast Message is shown stating that
     * the App Store was not found on the device.
     *
     * @param context     A Context to perform the {@code startActivity()} call and to send the Toast
     *                    if an App Store App is not found.
     * @param appStoreUrl The URI of the App Store request to be send as Intent
     */
    public void goToAppStore(Context context, Uri appStoreUrl) {
        try {
            // Throws ActivityNotFoundException when no installed app handles the URI's scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, appStoreUrl));
        } catch (ActivityNotFoundException e) {
            String appStoreNotFoundMessage = context.getString(R.string.app_store_not_found_message);
            // The message format takes the store name as its argument.
            Toast.makeText(context, String.format(Locale.GERMAN, appStoreNotFoundMessage, appStoreName), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds and returns a URL for the given AppStore to download the main FOCUS App.
     *
     * @return The AppStores referer URL to download the main FOCUS App
     */
    private String buildFOLUrl() {
        String referrerUrl;
        switch (this) {
            case BLACKBERRY:
                // BlackBerry's prefix is followed by this numeric id rather than the package name
                // the other stores use.
                referrerUrl = appStoreUrlPrefix + "20321260";
                break;
            case GOOGLE_PLAY:
            case AMAZON:
            case SAMSUNG:
            default:
                // The prefix is followed by the package name. Any new constant also lands here
                // through default.
                referrerUrl = appStoreUrlPrefix + "de.cellular.focus";
                break;
        }
        return referrerUrl;
    }

    /**
     * Returns the referrer URL as required by the AppStore vendors to track the App download
     * via a referrer URL.
     *
     * @return The AppStores referer URL to download the main FOCUS App
     */
    public String getFOLReferrerUrl() {
        String referrerUrl;
        switch (this) {
            case GOOGLE_PLAY:
                // The referrer value is percent-encoded (%3D is '=' and %26 is '&'). This keeps
                // all three utm pairs inside the single referrer query parameter.
                referrerUrl = "https://play.google.com/store/apps/details?id=de.cellular.focus" +
                        "&referrer=utm_source%3Dfoltopnews_android%26" +
                        "utm_medium%3Darticle_link%26utm_campaign%3Dpromo_self";
                break;
            case AMAZON:
            case BLACKBERRY:
            case SAMSUNG:
            default:
                // The other stores get the plain store URL with no referrer parameters.
                referrerUrl = buildFOLUrl();
                break;
        }
        return referrerUrl;
    }

}
