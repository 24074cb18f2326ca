/*
 * Runs the intro, settings, info and opt-out screens as a user would. `tap` finds a shown view by
 * its text and clicks it. `next` pops the activity's next started intent, checks its target class
 * and returns it so the target can be launched. Choices made on one screen are read back within
 * the same test, for example the intro's hide box on the next start, or the toggles from shared
 * preferences. Only the settings test needs the news service, since only it opens MainActivity.
 */
package de.zennoza.topnews;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.zennoza.topnews.activity.InfoAboutActivity;
import de.zennoza.topnews.activity.InfoActivity;
import de.zennoza.topnews.activity.InfoLegalInfoActivity;
import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.activity.PreferencesActivity;
import de.zennoza.topnews.activity.StartScreen1Activity;
import de.zennoza.topnews.activity.StartScreen2Activity;
import de.zennoza.topnews.activity.opt_out.OptOutGoogleAnalyticsActivity;
import de.zennoza.topnews.activity.opt_out.OptOutSzmActivity;
import de.zennoza.topnews.resource.Constants;
import de.zennoza.topnews.tracking.AnalyticsTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static de.zennoza.topnews.TopNewsDriver.launch;
import static de.zennoza.topnews.TopNewsDriver.launcherIntent;
import static de.zennoza.topnews.TopNewsDriver.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 7 and 8: the intro, the settings and the info screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Destroys every activity the test launched, so none outlives it.
     */
    @After
    public void destroyActivities() {
        TopNewsDriver.destroyAll();
    }

    /**
     * The first screen finishes itself and passes the launcher category on to the second. The
     * second screen, with "do not show again" checked, passes it on to MainActivity. Because that
     * choice is kept, a new start of the first screen goes straight to MainActivity and finishes
     * at once.
     */
    @Test
    public void theIntroLeadsToTheNewsAndCanBeHidden() {
        final Activity first = launch(StartScreen1Activity.class, launcherIntent()).get();
        tap(first, "Weiter");
        final Intent toSecond = next(first, StartScreen2Activity.class);
        assertTrue(first.isFinishing());
        assertTrue(toSecond.hasCategory(Intent.CATEGORY_LAUNCHER));

        final Activity second = launch(StartScreen2Activity.class, toSecond).get();
        // A CheckBox is a TextView, so `find` can locate it by its label.
        final CheckBox hide = (CheckBox) TopNewsDriver.find(second.getWindow().getDecorView(), "Beim Start nicht mehr zeigen");
        hide.performClick();
        tap(second, "OK");
        assertTrue(next(second, MainActivity.class).hasCategory(Intent.CATEGORY_LAUNCHER));

        // on the next start the intro is passed at once
        final Activity again = launch(StartScreen1Activity.class, launcherIntent()).get();
        // `next` already asserts that MainActivity was the target, which is the whole check for
        // the skipped intro.
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    /**
     * The timespan summary follows the stored value: it starts at "Startseite" and reads "Letzte
     * 24 Stunden" after `24h` is set. Unchecking the intro box makes the next start skip to
     * MainActivity, which must then load the 24-hour feed.
     */
    @Test
    public void settingsShowTheTimespanAndAreUsedAtTheNextStart() {
        final PreferencesActivity settings = launch(PreferencesActivity.class, new Intent()).get();
        @SuppressWarnings("deprecation") final ListPreference timespan = (ListPreference) settings.findPreference("pref_key_timespan");
        assertEquals("Startseite", timespan.getSummary());
        timespan.setValue("24h");
        assertEquals("Letzte 24 Stunden", timespan.getSummary());
        @SuppressWarnings("deprecation") final CheckBoxPreference intro = (CheckBoxPreference) settings.findPreference("pref_key_show_start_screen");
        intro.setChecked(false);
        // `clickMenuItem` returns true only when the activity handled the item. Here the Up button
        // handles it and finishes the screen.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());

        // The service must be up before MainActivity starts, because MainActivity loads its feed
        // at start.
        NewsServiceStandIn.start();
        final Activity start = launch(StartScreen1Activity.class, launcherIntent()).get();
        final Intent toMain = next(start, MainActivity.class);
        final MainActivity main = launch(MainActivity.class, toMain).get();
        assertEquals(Constants.TIMESPAN._24H, main.getTimespan());
        // Position 0 being present but position 5 absent tells this feed apart from the
        // seven-article home feed of `HOME_HEADLINES`.
        NewsServiceStandIn.waitUntil("the ranking feed", () -> main.getArticleURL(0) != null && main.getArticleURL(5) == null);
    }

    /**
     * Each of the four entries on the info screen starts its own activity, and each intent is
     * popped in order. The info screen stays on screen between taps, because started activities do
     * not replace its window here.
     */
    @Test
    public void infoLeadsToItsFourScreens() {
        final Activity info = launch(InfoActivity.class, new Intent()).get();
        tap(info, "Über die App");
        final Activity about = launch(InfoAboutActivity.class, next(info, InfoAboutActivity.class)).get();
        assertEquals("Version 1.0 (build 1)", ((TextView) about.findViewById(R.id.info_about_version)).getText().toString());
        tap(info, "Impressum");
        launch(InfoLegalInfoActivity.class, next(info, InfoLegalInfoActivity.class));
        tap(info, "Datenschutz: SZM");
        next(info, OptOutSzmActivity.class);
        tap(info, "Datenschutz: Google Analytics");
        next(info, OptOutGoogleAnalyticsActivity.class);
        // Only the legal notice tap is checked in the data layer log.
        assertTrue(String.join("\n", logged("DataLayer")).contains("eventLabel=Impressum"));

        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    /**
     * Each toggle starts checked for "enabled". A click turns the tracker off, shows a toast and
     * stores the choice, so a freshly launched screen shows the toggle unchecked.
     */
    @Test
    public void theOptOutTogglesPersistAndSwitchTheirTrackers() {
        final Activity szm = launch(OptOutSzmActivity.class, new Intent()).get();
        final ToggleButton szmToggle = (ToggleButton) szm.findViewById(R.id.opt_out_toggle_button);
        assertTrue(szmToggle.isChecked());
        szmToggle.performClick();
        assertEquals("SZM-Messung deaktiviert.", ShadowToast.getTextOfLatestToast());
        // Reading with a default of true means the test passes only if false was actually written.
        assertFalse(prefs().getBoolean(OptOutSzmActivity.PREF_KEY_SZM_ENABLED, true));
        assertFalse(((ToggleButton) launch(OptOutSzmActivity.class, new Intent()).get().findViewById(R.id.opt_out_toggle_button)).isChecked());

        final Activity analytics = launch(OptOutGoogleAnalyticsActivity.class, new Intent()).get();
        final ToggleButton analyticsToggle = (ToggleButton) analytics.findViewById(R.id.opt_out_toggle_button);
        analyticsToggle.performClick();
        assertEquals("Google Analytics deaktiviert.", ShadowToast.getTextOfLatestToast());
        assertTrue(AnalyticsTracker.isOptOut());
        assertFalse(((ToggleButton) launch(OptOutGoogleAnalyticsActivity.class, new Intent()).get().findViewById(R.id.opt_out_toggle_button)).isChecked());

        analyticsToggle.performClick();
        assertEquals("Google Analytics aktiviert.", ShadowToast.getTextOfLatestToast());
        assertFalse(AnalyticsTracker.isOptOut());
        // As above, the default of true means false must have been stored when opting back in.
        assertFalse(prefs().getBoolean("PREFS_KEY_GA_OPT_OUT", true));
    }

    /**
     * Returns the application's default SharedPreferences, where the settings and opt-out screens
     * keep their choices.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A null intent means nothing was started since the last call, and that fails here before the
     * class is compared.
     */
    private static Intent next(Activity activity, Class<? extends Activity> expected) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The view must be shown, and `performClick` returns true only if it had a click listener, so
     * a dead label fails the test.
     */
    private static void tap(Activity activity, String text) {
        final View view = TopNewsDriver.find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        assertTrue(view.performClick());
    }
}
