/*
 * Builds a measurement code by formatting eight numeric category slots into a fixed template, and
 * carries the event type, content category and comment with it. The two public factories set event
 * type, format, homepage and content, then build the code, so their results always have a code.
 * Content maps a path-like string to a category through ordered prefix checks. The Parcelable
 * methods write every field in a fixed order that the private Parcel constructor reads back in the
 * same order.
 */
package de.zennoza.topnews.tracking;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import de.zennoza.topnews.util.Utils;
import de.infonline.lib.IOLEventType;

import java.util.Locale;

/**
 * This class builds an IVW-Code.
 */
public final class IVWData implements Loggable, Parcelable {

    /**
     * The eight positional placeholders take the category slots in array order, joined by hyphens
     * after the fixed prefix.
     */
    private static final String IVW_CODE_UNFORMATTED = "fol_top_aa_%1$d-%2$d-%3$d-%4$d-%5$d-%6$d-%7$d-%8$d";

    /**
     * Guards getIVWCode. Only buildIVWCode or a parcel carrying a built instance sets it, so an
     * object from the public no-arg constructor has no code yet.
     */
    private boolean ivwCodeBuilt = false;
    private String ivwCode = "";
    private IOLEventType eventType = IOLEventType.ViewAppeared;
    private String comment = null;

    private Content content;
    /**
     * Each setter stores 1 plus the enum ordinal, so a default of 1 means the first constant and 2
     * the second: Delivery 2 is MOBILE, PaidContent 2 is FREE. Slot 7 holds a Content code rather
     * than an ordinal. With createData(NEWS) the slots become 1,1,1,2,2,1,2,1, giving
     * "fol_top_aa_1-1-1-2-2-1-2-1".
     */
    private int[] categories = {
            1,  //0 Language
            1,  //1 Format
            1,  //2 Producer
            1,  //3 Homepage
            2,  //4 Delivery
            1,  //5 App
            2,  //6 Paid Content
            1}; //7 Content

    public IVWData() {
    }

    /**
     * Uses the VideoPlay event and Format VIDEO, which stores 3 in slot 1. For SPORTS the code
     * becomes "fol_top_aa_1-3-1-2-2-1-2-2".
     */
    public static IVWData createDataForVideoPlayer(final Content content) {
        return createData(IOLEventType.VideoPlay, Format.VIDEO, Homepage.NOT_HOMEPAGE, content);
    }

    public static IVWData createData(final Content content) {
        return createData(IOLEventType.ViewAppeared, Format.IMAGE_TEXT, Homepage.NOT_HOMEPAGE, content);
    }

    /**
     * buildIVWCode runs last in the chain so the code reflects every slot set before it. content
     * must be non-null, because setContent reads its code.
     */
    private static IVWData createData(final IOLEventType eventType,
                                     final Format format,
                                     final Homepage homepage,
                                     final Content content) {

        final IVWData ivwData = new IVWData();
        ivwData
                .setEventType(eventType)
                .setFormat(format)
                .setHomepage(homepage)
                .setContent(content)
                .setComment(null).buildIVWCode();
        return ivwData;
    }

    @Override
    public String getLogMessage() {
        // Before buildIVWCode runs, the code part of this message is the empty initial string.
        return "IOLEventType: " + eventType + "\nContent: " + content + "\nIVW-Code: " + ivwCode;
    }

    private IVWData setEventType(final IOLEventType eventType) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setEventType"), "eventType: " + eventType);
        }
        this.eventType = eventType;
        return this;
    }

    private IVWData setComment(final String comment) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setComment"), "comment: " + comment);
        }
        this.comment = comment;
        return this;
    }

    /**
     * The slot setters share one rule: the number written is 1 plus the ordinal. Reordering any of
     * the private enums therefore changes the digits in every code built afterwards.
     */
    private IVWData setLanguage(final Language language) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setLanguage"), "language: " + (language.ordinal()+1) + " -> " + language);
        }
        categories[0] = 1 + language.ordinal();
        return this;
    }

    private IVWData setFormat(final Format format) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setFormat"), "format: " + (format.ordinal()+1) + " -> " + format);
        }
        categories[1] = 1 + format.ordinal();
        return this;
    }

    private IVWData setProducer(final Producer producer) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setProducer"), "producer: " + (producer.ordinal()+1) + " -> " + producer);
        }
        categories[2] = 1 + producer.ordinal();
        return this;
    }

    private IVWData setHomepage(final Homepage homepage) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setHomepage"), "homepage: " + (homepage.ordinal()+1) + " -> " + homepage);
        }
        categories[3] = 1 + homepage.ordinal();
        return this;
    }

    private IVWData setDelivery(final Delivery delivery) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setDelivery"), "delivery: " + (delivery.ordinal()+1) + " -> " + delivery);
        }
        categories[4] = 1 + delivery.ordinal();
        return this;
    }

    private IVWData setApp(final App app) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setApp"), "app: " + (app.ordinal()+1) + " -> " + app);
        }
        categories[5] = 1 + app.ordinal();
        return this;
    }

    private IVWData setPaidContent(final PaidContent paidContent) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setPaidContent"), "paidContent: " + (paidContent.ordinal()+1) + " -> " + paidContent);
        }
        categories[6] = 1 + paidContent.ordinal();
        return this;
    }

    /**
     * Keeps the enum and writes its explicit code into slot 7. Codes such as 501 make that part of
     * the code three digits long.
     */
    private IVWData setContent(final Content content) {
        if (Utils.isLoggingEnabled()) {
            Log.d(Utils.getLogTag(this, "setContent"), "content: " + content.getCode() + " -> " + content);
        }
        this.content = content;
        categories[7] = content.getCode();
        return this;
    }

    /**
     * Copies the ints into an Integer array so String.format receives them as eight separate
     * varargs. Passing the int array directly would count as a single object. No grouping flag is
     * used, so the numbers print as plain digits.
     */
    private void buildIVWCode() {
        final int numberOfCategories = categories.length;
        final Integer[] categoriesObj = new Integer[numberOfCategories];
        for (int i = 0; i < numberOfCategories; i++) {
            categoriesObj[i] = categories[i];
        }

        ivwCode = String.format(Locale.GERMANY, IVW_CODE_UNFORMATTED, (Object[]) categoriesObj);
        ivwCodeBuilt = true;
    }

    /**
     * Instances from the factories never throw here. The no-arg constructor leaves the flag false,
     * so calling this on such an object throws until a build has happened.
     */
    public String getIVWCode() throws IllegalStateException {
        if (ivwCodeBuilt) {
            return ivwCode;
        } else {
            throw new IllegalStateException("You must call buildIVWCode() before calling getIVWCode()!");
        }
    }

    public Content getContent() {
        return content;
    }

    public IOLEventType getEventType() {
        return eventType;
    }

    public String getComment() {
        return comment;
    }

    /**
     * The declaration order of these enums sets the emitted numbers, since the first constant
     * yields 1.
     */
    private enum PaidContent {
        PAID, FREE
    }

    private enum App {
        APP, NO_APP
    }

    private enum Delivery {
        ONLINE, MOBILE, CONNECTED_TV
    }

    private enum Homepage {
        HOMEPAGE, NOT_HOMEPAGE
    }

    private enum Producer {
        EDITORIAL_STAFF, USER, UNKNOWN
    }

    private enum Format {
        IMAGE_TEXT, AUDIO, VIDEO, OTHER
    }

    private enum Language {
        GERMAN, OTHER_CHECKABLE, OTHER_NONCHECKABLE
    }

    /**
     * IVW content categories with their numeric codes.
     */
    public enum Content {
        /**
         * Codes are fixed per constant and not tied to declaration order. The two family
         * subcategories use 501 and 502, outside the sequence 1 to 42.
         */
        NEWS(1),
        SPORTS(2),
        ENTERTAINMENT_BOULEVARD_STARS_MOVIES_MUSIC(3),
        FASHION_BEAUTY(4),
        FAMILY(5),
        FAMILY_CHILDREN_LIFEGUIDE_FOCUS_SCHULE(501),
        FAMILY_CHILDREN_LIFEGUIDE_REST(502),
        LOVE_PSYCHOLOGY_RELATIONSHIP(6),
        VEHICLES_TRAFFIC_MOBILITY(7),
        TRAVELLING_TOURISM(8),
        COMPUTER(9),
        CONSUMER_ELECTRONICS(10),
        TELECOMMUNICATION_INTERNETSERVICES(11),
        GAMES(12),
        HABITATION_REAL_ESTATES_GARDEN_HOUSEHOLD(13),
        ECONOMY_FINANCE_JOB_CAREER(14),
        HEALTH(15),
        EAT_DRINK(16),
        ART_CULTURE_LITERATURE(17),
        EROTICS(18),
        SCIENCE_EDUCATION_NATURE_ENVIRONMENT(19),
        PRODUCT_INFO(20),
        MISC_MULTI(21),
        OTHER_MONO(22),
        COMMON_GAMES_SITE(23),
        CASUAL_GAMES(24),
        CORE_GAMES(25),
        OTHER_GAMES(26),
        SOCIAL_NETWORKING_PRIVATE(27),
        SOCIAL_NETWORKING_BUSINESS(28),
        DATING(29),
        NEWSLETTER(30),
        EMAIL_SMS_ECARDS(31),
        MESSENGER_CHAT(32),
        OTHER_NETWORKING(33),
        SEARCH_ENGINES(34),
        LIBRARIES_DIRECTORIES(35),
        OTHER_LIBRARIES_DIRECTORIES(36),
        ONLINE_SHOPS_SHOPPING_MALL_AUCTIONS_B2BMARKETPLACES(37),
        CLASSIFIED_ADS_REAL_ESTATE(38),
        CLASSIFIED_ADS_JOBS(39),
        CLASSIFIED_ADS_VEHICLES(40),
        CLASSIFIED_ADS_OTHER(41),
        OTHER_ECOMMERCE(42);

        /**
         * Indexes every constant by its numeric code. It is filled once, when the enum class
         * initializes.
         */
        private static final SparseArray<Content> map = new SparseArray<>();

        static {
            for (final Content content : values()) {
                map.put(content.getCode(), content);
            }
        }

        private final int code;

        Content(final int code) {
            this.code = code;
        }

        /**
         * Returns the first matching branch, so the specific prefixes must stay above the general
         * ones. For example, "gesundheit/baby" is checked before "gesundheit", and
         * "digital/computer" before "digital". Matching lowercases with the German locale and
         * compares raw prefixes without a slash boundary, so "sportfoo" maps to SPORTS. Example:
         * "/Gesundheit/Baby/x" gives startIdx 1 and yields FAMILY_CHILDREN_LIFEGUIDE_REST.
         */
        public static Content getByAppContent(@Nullable final String appContent) {
            final Content result;

            // a leading slash is skipped when matching the path prefixes
            final int startIdx = appContent != null && appContent.startsWith("/") ? 1 : 0;
            // A null input maps to OTHER_MONO before any string call, so it never dereferences
            // null.
            if (appContent == null) {
                result = OTHER_MONO;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("kultur/mode", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).contains("best-of-playboy")) {
                // "best-of-playboy" is matched anywhere in the string, not only as a prefix.
                result = FASHION_BEAUTY;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/ratgeber/psychologie", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/ratgeber/depression", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/gesundheitsmanagement", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/baby", startIdx)) {
                result = FAMILY_CHILDREN_LIFEGUIDE_REST;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/ratgeber/sexualitaet", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/ratgeber/maenner", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit/gesundleben/partnerschaft", startIdx)) {
                result = LOVE_PSYCHOLOGY_RELATIONSHIP;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("digital/computer", startIdx)) {
                result = COMPUTER;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("digital/multimedia", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("digital/netzoekonomie-blog", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("digital/gutscheine", startIdx)) {
                result = CONSUMER_ELECTRONICS;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("digital/internet", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("digital/handy", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("digital/foto", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("digital/tarife", startIdx)) {
                result = TELECOMMUNICATION_INTERNETSERVICES;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("digital/games", startIdx)) {
                result = GAMES;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("kultur/leben/essen", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("kultur/leben/trinken", startIdx)) {
                result = EAT_DRINK;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("politik", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("start", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("magazin", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("regional", startIdx)) {
                result = NEWS;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("sport", startIdx)) {
                result = SPORTS;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("schule", startIdx)) {
                result = FAMILY_CHILDREN_LIFEGUIDE_FOCUS_SCHULE;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("auto", startIdx)) {
                result = VEHICLES_TRAFFIC_MOBILITY;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("reisen", startIdx)) {
                result = TRAVELLING_TOURISM;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("immobilien", startIdx)) {
                result = HABITATION_REAL_ESTATES_GARDEN_HOUSEHOLD;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("finanzen", startIdx)) {
                result = ECONOMY_FINANCE_JOB_CAREER;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("gesundheit", startIdx)) {
                // Reached only for health paths that none of the more specific health prefixes
                // above matched.
                result = HEALTH;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("kultur", startIdx)) {
                result = ART_CULTURE_LITERATURE;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("wissen", startIdx)) {
                result = SCIENCE_EDUCATION_NATURE_ENVIRONMENT;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("familie", startIdx)) {
                result = FAMILY;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("panorama", startIdx)
                    || appContent.toLowerCase(Locale.GERMANY).startsWith("focustv", startIdx)) {
                result = ENTERTAINMENT_BOULEVARD_STARS_MOVIES_MUSIC;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("digital", startIdx)) {
                // Catches digital paths not matched by the computer, multimedia, internet or games
                // branches.
                result = TELECOMMUNICATION_INTERNETSERVICES;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("intern", startIdx)) {
                result = PRODUCT_INFO;
            } else if (appContent.toLowerCase(Locale.GERMANY).startsWith("video", startIdx)) {
                result = MISC_MULTI;
            } else {
                // Anything unmatched, including an empty string, falls back to OTHER_MONO, the
                // same result as null.
                result = OTHER_MONO;
            }

            if (Utils.isLoggingEnabled()) {
                Log.d(Utils.getLogTag(IVWData.class, Content.class, "getByAppContent"), appContent + " -> " + result);
            }

            return result;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order here must match the reads in the Parcel constructor. Enums travel as
        // ordinals, with -1 for null, so the meaning depends on both sides declaring their
        // constants in the same order.
        dest.writeByte(ivwCodeBuilt ? (byte) 1 : (byte) 0);
        dest.writeString(this.ivwCode);
        dest.writeInt(this.eventType == null ? -1 : this.eventType.ordinal());
        dest.writeInt(this.content == null ? -1 : this.content.ordinal());
        dest.writeString(this.comment);
        dest.writeIntArray(this.categories);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The built flag and code are
     * restored as stored, without rebuilding from the restored slots.
     */
    private IVWData(final Parcel in) {
        this.ivwCodeBuilt = in.readByte() != 0;
        this.ivwCode = in.readString();
        final int tmpEventType = in.readInt();
        // -1 restores null. Any other value indexes the enum's values array by ordinal.
        this.eventType = tmpEventType == -1 ? null : IOLEventType.values()[tmpEventType];
        final int tmpContent = in.readInt();
        this.content = tmpContent == -1 ? null : Content.values()[tmpContent];
        this.comment = in.readString();
        this.categories = in.createIntArray();
    }

    /**
     * Android uses this creator to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<IVWData> CREATOR = new Parcelable.Creator<IVWData>() {
        @Override
        public IVWData createFromParcel(final Parcel source) {
            return new IVWData(source);
        }

        @Override
        public IVWData[] newArray(final int size) {
            return new IVWData[size];
        }
    };
}
