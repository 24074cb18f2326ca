/*
 * Static helpers with no shared state: app version and install data from the package manager,
 * display unit conversion, cache directory selection, log tag formatting, and starting activities
 * or article deep links with fallbacks when no activity can handle them.
 */
package de.zennoza.topnews.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import de.zennoza.topnews.R;
import de.zennoza.topnews.TopNewsApplication;
import de.zennoza.topnews.util.tagmanager.Configuration;

import java.io.File;

public class Utils {

    /**
     * Hard-wired off, so every debug log guarded by this check in these files is skipped.
     */
    public static boolean isLoggingEnabled() {
	return false;
    }

    public static String getFullVersion() {
	String version = getVersionName();
	int code = getVersionCode(TopNewsApplication.getInstance());
	String tag = "";
	// With the tag always empty, version "2.1" and code 42 give "2.1 (build 42" followed by the
	// store identifier and ")".
	version = version + " (" + tag + "build " + code + Configuration.APP_STORE.getShortIdentifier() + ")";
	return version;
    }

    public static String getVersionName() {
	// Stays "x.x" when the package manager is null or the own package cannot be found.
	String result = "x.x";

	try {
	    PackageManager pm = TopNewsApplication.getInstance().getPackageManager();
	    if (pm != null) {
		PackageInfo pi = pm.getPackageInfo(TopNewsApplication.getInstance().getPackageName(), 0);
		result = pi.versionName;
	    }
	}
	catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return result;
    }

    private static int getVersionCode(Context context) {
	// -1 signals that the version code could not be read.
	int result = -1;

	try {
	    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    result = pi.versionCode;
	}
	catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}

	return result;
    }

    public static int getScreenDensity(Context context) {
	DisplayMetrics metrics = null;
	if (context != null) {
	    metrics = new DisplayMetrics();
	    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	}
	// Returns 0 for a null context.
	return metrics != null ? metrics.densityDpi : 0;
    }

    /**
     * Convert dp to px
     *
     * @param res
     *         the res object
     *
     * @param dp
     *         the dp value
     * @return converted value as int
     */
    public static int dipToPx(Resources res, int dp) {

	// Returns -1 for null resources; rint rounds half to even, so 3 dp at density 1.5 gives 4.5
	// and then 4 px, while 10 dp gives 15 px.
	return (int)(res != null ? Math.rint(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
		res.getDisplayMetrics())) : -1);

    }

    public static String getDiskCacheDir(Context context) {

	String path = "";

	// Returns an empty string for a null context.
	if (context == null) {
	    return "";
	}
	String mediaState = Environment.getExternalStorageState();

	if (isLoggingEnabled()) {
	    Log.d(getLogTag(Utils.class) + "#getDiskCacheDir", "Storage state: " + mediaState);
	}
	// The external cache is used only while storage is mounted and a directory is known; otherwise
	// the internal cache directory is returned.
	if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
	    File file = getExternalCacheDir(context);
	    if (file != null) {
		path = file.getPath();
	    } else {
		path = context.getCacheDir().getPath();
	    }
	} else {
	    path = context.getCacheDir().getPath();
	}
	if (isLoggingEnabled()) {
	    Log.d(getLogTag(Utils.class) + "#getDiskCacheDir", path);
	}
	return path;
    }

    /**
     * Gets the external cache dir of the app.
     *
     * @param context
     *         the context {@link Context}
     * @return the file
     */
    @SuppressLint("NewApi")
    @Nullable
    public static File getExternalCacheDir(Context context) {
	if (context != null) {
	    // From Froyo on, the platform supplies the external cache directory.
	    if (hasExternalCacheDir()) {
		return context.getExternalCacheDir();
	    }
	    // Older platforms get the conventional path under the external storage root; nothing here
	    // creates the directory, so it may not exist yet.
	    String cacheDir = File.separator + "Android" + File.separator + "data" + File.separator + context
		    .getPackageName() + File.separator + "cache" + File.separator;
	    File cache = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	    return cache;
	}
	return null;
    }

    private static boolean hasExternalCacheDir() {
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    private static String getLogTag(Object instance) {

	// A Class yields its simple name, for example "Foo"; any other object yields its class name
	// plus hash code, for example "Foo{1234}".
	return instance instanceof Class ? ((Class<?>)instance).getSimpleName()
		: instance.getClass().getSimpleName() + "{" + instance.hashCode() + "}";
    }

    public static String getLogTag(Object instance, String methodName) {
	// A method name given as "load" becomes "load()", so both spellings give the same tag.
	if (!methodName.endsWith("()")) methodName += "()";
	return getLogTag(instance) + "#" + methodName;
    }

    /**
     * @param owner
     *         Class
     * @param methodName
     *         overall method
     * @param scope
     *         inner class instance object
     * @return log tag for inner class instance calling method
     */
    public static String getLogTag(Object owner, Object scope, String methodName) {
	if (!methodName.endsWith("()")) methodName += "()";
	// For example, owner Foo.class, a scope of class Bar and "run" give "Foo$Bar#run()".
	return getLogTag(owner) + "$" + scope.getClass().getSimpleName() + "#" + methodName;
    }

    public static String getLogTag(Object owner, String overallMethod, @NonNull Object scope, String scopeMethod) {
	// The check looks at overallMethod, but "()" is appended after scopeMethod: Foo.class, "load",
	// a Bar scope and "run" give "Foo#load$Bar#run()".
	String tag = getLogTag(owner) + "#" + overallMethod + "$" + scope.getClass().getSimpleName() + "#" + scopeMethod;
	if (!overallMethod.endsWith("()")) tag += "()";
	return tag;
    }

    public static long getAppFirstInstallTimeInMillis() {

	// -1 signals that the install time could not be read.
	long result = -1;
	try {
	    PackageManager pm = TopNewsApplication.getInstance().getPackageManager();
	    if (pm != null) {
		PackageInfo pi = pm.getPackageInfo(TopNewsApplication.getInstance().getPackageName(), 0);
		result = pi.firstInstallTime;
	    }
	}
	catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startFOLApp(@NonNull Context context, String url) {
	if (url != null && !url.isEmpty()) {

	    int idStart = url.indexOf("_id_") + "_id_".length();
	    String id = url.substring(idStart, url.indexOf(".html"));

	    String deepLink = "focus://article/id/" + id;

	    Uri.Builder uriBuilder = Uri.parse(deepLink).buildUpon().appendQueryParameter("src", "foltn");
	    Intent i = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
	    // Clearing the task opens the article in a fresh task; this flag needs Honeycomb, which
	    // the target API annotation reflects.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    try {
		context.startActivity(i);
	    }
	    catch (ActivityNotFoundException e) {
		// When no installed app handles the deep link, the store page is opened instead.
		Configuration.APP_STORE.goToAppStore(context, Uri.parse(Configuration.APP_STORE.getFOLReferrerUrl()));
	    }
	}
    }

    /**
     * starts the intent in the given context
     *
     * @param context
     *         the context
     * @param intent
     *         the intent
     */
    public static void startActivity(@Nullable Context context, @Nullable Intent intent) {
	// A null context or intent does nothing; a missing target activity shows a toast instead of
	// throwing.
	if (intent != null && context != null) {
	    try {
		context.startActivity(intent);
	    }
	    catch (ActivityNotFoundException e) {
		Toast.makeText(context, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
	    }
	}
    }

}
