package de.zennoza.topnews.tracking;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;

import de.zennoza.topnews.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `TrackingElement` on top of a `JSONObject`. Each nullable getter reads one string
 * field through `JsonHelper.getString`, with null as the default. Page name, ressort, the
 * multipage flag, page count and current page live in fields; the page name is taken from the
 * JSON's "pageName" key when the JSON is given and can be replaced by `setPageName`. Parcelling
 * writes the JSON as text and parses it back.
 */
public class TrackingElementJsonHelper extends JsonHelper implements TrackingElement, Parcelable {
    /**
     * Stays null only when the `JSONObject` constructor gets null; the other constructors always
     * create an object, so the getters then pass a null `json` on to `getString`.
     */
    private JSONObject json = null;
    /**
     * Empty-string and zero defaults are what a null-JSON instance keeps and what gets parcelled
     * before any setter runs.
     */
    private String pageName = "";
    private String ressort = "";
    private boolean isMultiPage = false;
    private int pageCount = 0;
    private int currentPage = 0;

    @Override    @Nullable  public String getTid() {
        return super.getString(json, KEY.TID, null);
    }

    @Override    @Nullable    public String getTitle() {
        return super.getString(json, KEY.TITLE, null);
    }

    @Override
    public String getPageName() {
        return  pageName;
    }

    @Override    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override    @Nullable    public String getAuthors() {
        return super.getString(json, KEY.AUTHORS, null);
    }


    @Override    public void setRessort(String ressort) {
        this.ressort = ressort;
    }

    @Override    @Nullable    public String getSpecial() {
        return super.getString(json, KEY.PAGE_SPECIAL, null);
    }

    @Override    public void setMultiPage() {
        isMultiPage = true;
    }

    @Override    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override    public void setCurrentPageNumber(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override    @Nullable    public String getPageSource(){
        return super.getString(json, KEY.PAGE_SOURCE, null);
    }

    @Override    @Nullable    public String getPageTopicType(){
        return super.getString(json, KEY.PAGE_TOPIC_TYPE, null);
    }

    @Override    @Nullable    public String getPageTypeTitle(){
        return super.getString(json, KEY.PAGE_TYPE_TITLE, null);
    }

    @Override    @Nullable    public String getPageGuestAuthor(){
        return super.getString(json, KEY.PAGE_GUEST_AUTHOR, null);
    }

    @Override    @Nullable    public String getPageGuestTitle(){
        return super.getString(json, KEY.PAGE_GUEST_TITLE, null);
    }

    @Override    @Nullable    public String getPageGuestRessort(){
        return super.getString(json, KEY.PAGE_GUEST_RESSORT, null);
    }


    /**
     * Used by `writeToParcel`, so a null JSON is written as "".
     */
    @Override    public String toString(){
        return json != null ? json.toString() : "";
    }

    @Override    public int describeContents()  { return 0;}

    /**
     * The JSON is written as a string, empty without JSON, and the field order must match the
     * Parcel constructor.
     */
    @Override     public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toString());
        dest.writeString(this.pageName);
        dest.writeString(this.ressort);
        dest.writeByte(this.isMultiPage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.currentPage);
    }

    /**
     * An empty or malformed JSON string makes the parse throw `JSONException`; the catch
     * substitutes an empty object, so a restored instance always has non-null JSON, whose getters
     * then return null.
     */
    private TrackingElementJsonHelper(Parcel in) {
        String jsonString = in.readString();
        try {json = new JSONObject(jsonString);}
        catch (JSONException e) {json = new JSONObject();}

        this.pageName = in.readString();
        this.ressort = in.readString();
        this.isMultiPage = in.readByte() != 0;
        this.pageCount = in.readInt();
        this.currentPage = in.readInt();
    }

    /**
     * Starts from an empty object, so every JSON-backed getter falls back to its null default and
     * the page name is "".
     */
    public TrackingElementJsonHelper(){json = new JSONObject();}

    /**
     * On null the instance keeps null JSON and an empty page name and only logs an error; no
     * exception reaches the caller.
     */
    public TrackingElementJsonHelper(JSONObject json) {
        if (json != null) {
            this.json = json;
            pageName = super.getString(this.json, KEY.PAGENAME, "");
        }else{
            String DEBUG_TAG = this.getClass().getSimpleName();
            Log.e("JSON Exception: " + DEBUG_TAG, "Passed JSONObject is NULL!");
        }
    }

    /**
     * Each constant's `toString` returns the JSON field name it stands for, e.g. `TID` gives
     * "tid".
     */
    private enum KEY implements JSON_KEY_ENUM{
        VGWORTCODE  ("vgWortCode"),
        TID         ("tid"),
        TITLE       ("title"),
        PAGENAME    ("pageName"),
        AUTHOR      ("author"),
        AUTHORS     ("authors"),
        MULTI_PAGE  ("multipage"),
        CURRENT_PAGE_NUMBER ("currentPageNumber"),
        PAGE_COUNT  ("pagecount"),
        PAGE_LEVEL1 ("pageLevel1"),
        PAGE_SPECIAL("pageSpecial"),
        PAGE_SOURCE("pageSource"),
        PAGE_TOPIC_TYPE("pageTopicType"),
        PAGE_TYPE_TITLE("pageTypeTitle"),
        PAGE_GUEST_AUTHOR("pageGuestAuthor"),
        PAGE_GUEST_TITLE("pageGuestTitle"),
        PAGE_GUEST_RESSORT("pageGuestRessort");

        private final String value;
        KEY(String value){this.value = value;}
        @Override public String toString() {return value;}
    }

    /**
     * Typed to the interface, so this creator builds `TrackingElement` values and arrays of that
     * type from a parcel written by this class.
     */
    public static final Creator<TrackingElement> CREATOR = new Creator<TrackingElement>() {
        @Override
        public TrackingElement createFromParcel(Parcel source) {return new TrackingElementJsonHelper(source);}
        @Override
        public TrackingElement[] newArray(int size) {return new TrackingElement[size];}
    };
}
