/*
 * Describes one tracked page. The nullable getters return page metadata, and the setters add
 * ressort, paging and page-name details after creation.
 */
package de.zennoza.topnews.tracking;

import android.os.Parcelable;
import android.support.annotation.Nullable;

public interface TrackingElement extends Parcelable {
    @Nullable String getTitle();
    @Nullable String getTid();
    @Nullable String getSpecial();
    @Nullable String getAuthors();
    @Nullable String getPageSource();
    @Nullable String getPageTopicType();
    @Nullable String getPageTypeTitle();
    @Nullable String getPageGuestAuthor();
    @Nullable String getPageGuestTitle();
    @Nullable String getPageGuestRessort();

    /**
     * Callers use these setters to add page context that the element's source data lacks, such as
     * the position within a multipage article.
     */
    void    setRessort(String ressort);
    void    setMultiPage();
    void    setPageName(String pageName);
    void    setPageCount(int pageCount);
    void    setCurrentPageNumber(int currentPage);

    String  getPageName();
}
