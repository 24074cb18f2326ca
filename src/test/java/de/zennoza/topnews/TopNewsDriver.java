package de.zennoza.topnews;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zennoza.topnews.activity.MainActivity;
import de.zennoza.topnews.fragment.PageFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does, against the news service stand-in, and reads what the trackers
 * log.
 */
public final class TopNewsDriver {

    /** The home feed's articles, in its order, as the stand-in serves them. */
    static final String[] HOME_HEADLINES = {
            "Knappes Ergebnis in der Hauptstadt", "Haushalt in drei Lesungen beschlossen", "Der Herbst in Bildern",
            "Tor in letzter Minute", "Leitindex schließt im Plus", "Neue Empfehlung für den Winter",
            "Mondfinsternis am Sonntag"};

    /** Every activity a test started, destroyed after it so that no page keeps waiting. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private TopNewsDriver() {
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup();
    }

    static void destroyAll() {
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts MainActivity as the intro hands on to it and waits until its pages are shown. */
    static ActivityController<MainActivity> startMain() {
        NewsServiceStandIn.start();
        final ActivityController<MainActivity> controller = launch(MainActivity.class, launcherIntent());
        waitForArticle(controller.get(), 0);
        // the app reveals the loaded pages one by one, page 2 after four seconds; until then the
        // page's layout holds back the other loading tasks
        NewsServiceStandIn.advance(4500);
        return controller;
    }

    static PageFragment page(MainActivity activity, int position) {
        return (PageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    static void waitForArticle(MainActivity activity, int position) {
        NewsServiceStandIn.waitUntil("the article of page " + position, () -> {
            final PageFragment page = page(activity, position);
            return page != null && page.getShareUrl() != null && !page.getHeadline().isEmpty();
        });
    }

    /** Swipes to the page and waits until its article shows. */
    static PageFragment showPage(MainActivity activity, int position) {
        pager(activity).setCurrentItem(position);
        waitForArticle(activity, position);
        NewsServiceStandIn.advance(100);
        return page(activity, position);
    }

    static <T extends View> T view(PageFragment page, int id) {
        @SuppressWarnings("unchecked") final T view = (T) page.getView().findViewById(id);
        return view;
    }

    /** The shown view whose text is the given one, as a user finds what to tap. */
    static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The messages logged under the tag since the last clearing of the log. */
    public static List<String> logged(String tag) {
        final List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<String> pageViews() {
        final List<String> pageViews = new ArrayList<>();
        for (String message : logged("DataLayer")) {
            if (message.startsWith("event: pageView ")) {
                pageViews.add(message);
            }
        }
        return pageViews;
    }
}
