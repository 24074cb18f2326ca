package de.zennoza.topnews.util.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of reading the feeds and articles. */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

    @Test
    public void theHomeFeedTakesTheFirstArticleTeaserOfEachBlock() throws Exception {
        final JSONArray blocks = new JSONArray();
        // This block opens with a video teaser, and its later article teaser does not appear
        // either, since urls[0] below is a1.
        blocks.put(block(teaser("videoteaser", "http://www.x.de/v"), teaser("articleteaser", "http://www.x.de/hidden")));
        for (int i = 1; i <= 8; i++) {
            blocks.put(block(teaser("articleteaser", "http://www.x.de/a" + i)));
        }
        blocks.put(new JSONObject().put("BlockName", "empty"));
        final String[] urls = new TopNewsHomeJsonHelper(new JSONObject().put("contents", blocks)).getTopArticleJsonUrls();
        // Eight article blocks feed seven slots, so a1 to a7 are taken and a8 is dropped; the
        // block without BlockContents adds nothing.
        assertEquals(7, urls.length);
        assertEquals("http://json.x.de/a1/?cst=5", urls[0]);
        assertEquals("http://json.x.de/a7/?cst=5", urls[6]);

        final JSONArray few = new JSONArray().put(block(teaser(null, "http://www.x.de/untyped")))
                .put(block(teaser("articleteaser", null))).put(block(teaser("articleteaser", "http://x.de/b")));
        assertArrayEquals(new String[]{"http://x.de/b/?cst=5", null, null, null, null, null, null},
                new TopNewsHomeJsonHelper(new JSONObject().put("contents", few)).getTopArticleJsonUrls());
        // Without "contents" the helper returns null rather than an empty array.
        assertNull(new TopNewsHomeJsonHelper(new JSONObject()).getTopArticleJsonUrls());
    }

    @Test
    public void aRankingFeedTakesAtMostSevenTeasersOfItsFirstBlock() throws Exception {
        final JSONObject first = new JSONObject().put("BlockContents", new JSONArray());
        for (int i = 1; i <= 9; i++) {
            first.getJSONArray("BlockContents").put(teaser("articleteaser", "http://www.x.de/r" + i));
        }
        final JSONArray blocks = new JSONArray().put(first).put(block(teaser("articleteaser", "http://www.x.de/second")));
        final String[] urls = new NriHomeJsonHelper(new JSONObject().put("contents", blocks)).getTopArticleJsonUrls();
        assertEquals(7, urls.length);
        // Nine teasers in the first block give seven addresses, r1 to r7; the second block is
        // never read.
        assertEquals("http://json.x.de/r7/?cst=5", urls[6]);

        final JSONArray short_ = new JSONArray().put(block(teaser("videoteaser", "http://www.x.de/only"), new JSONObject()));
        // Here a video teaser counts, a teaser without url leaves a null, and the array is sized
        // to the block's two entries rather than to seven.
        assertArrayEquals(new String[]{"http://json.x.de/only/?cst=5", null},
                new NriHomeJsonHelper(new JSONObject().put("contents", short_)).getTopArticleJsonUrls());
        assertNull(new NriHomeJsonHelper(new JSONObject()).getTopArticleJsonUrls());
    }

    @Test
    public void anArticleDerivesPageNameParentsAuthorsAndText() throws Exception {
        final JSONObject json = new JSONObject("{\"overhead\":\"Wahl\",\"headline\":\"Ergebnis\",\"credit\":\"Agentur\","
                + "\"parents\":[{\"name\":\"Ausland\",\"pathelement\":\"ausland\"},{\"name\":\"Politik\",\"pathelement\":\"politik\"}],"
                + "\"authors\":[{\"name\":\"A\"},{\"name\":\"\"},{\"name\":\"B\"}],"
                + "\"content\":[{\"type\":\"paragraph\",\"text\":\"a\"},{\"type\":\"image\",\"url\":\"u\"},"
                + "{\"type\":\"subheadline\",\"text\":\"b\"},{\"type\":\"paragraph\",\"text\":\"c\"}]}");
        final ArticleJsonHelper article = new ArticleJsonHelper(json);
        // The page name joins the parents in reverse order with overhead and headline, all in
        // lower case.
        assertEquals("/politik/ausland/wahl/ergebnis", article.getTrackingElement().getPageName());
        assertArrayEquals(new String[]{"politik", "ausland"}, article.getParents());
        assertEquals("Politik", article.getRessort());
        assertEquals("A, B", article.getAuthorsFormatted());
        // Paragraphs are wrapped in p tags, subheadlines in p and b, the image is dropped, and the
        // last paragraph stays bare.
        assertEquals("<p>a</p><p><b>b</b></p>c", article.getNewsText());
        // Without paging the article counts one page and has no sub-page address.
        assertEquals(1, article.getPageCount());
        assertNull(article.getPagingSubPageJsonUrl(1));

        // a first author without a name leaves the credit; a single text is given once
        json.put("authors", new JSONArray("[{\"name\":\"\"},{\"name\":\"B\"}]"));
        json.put("content", new JSONArray("[{\"type\":\"paragraph\",\"text\":\"a\"}]"));
        json.remove("parents");
        final ArticleJsonHelper plain = new ArticleJsonHelper(json);
        // Because the first author has an empty name, the credit is used even though B has a name.
        assertEquals("Agentur", plain.getAuthorsFormatted());
        assertEquals("a", plain.getNewsText());
        // Without parents the page name is empty, although overhead and headline are still
        // present.
        assertEquals("", plain.getTrackingElement().getPageName());

        // a sub page entry without a url has no address
        json.put("paging", new JSONObject("{\"count\":3,\"articles\":[{\"url\":\"http://www.x.de/a\"},{}]}"));
        final ArticleJsonHelper paged = new ArticleJsonHelper(json);
        assertEquals("http://json.x.de/a/?cst=5", paged.getPagingSubPageJsonUrl(0));
        assertNull(paged.getPagingSubPageJsonUrl(1));
    }

    @Test
    public void galleryImageUrlsStayWithinTheRequestedRange() throws Exception {
        final JSONArray images = new JSONArray();
        for (int i = 0; i < 5; i++) {
            images.put(new JSONObject().put("url", "i" + i));
        }
        final JSONObject gallery = new JSONObject().put("type", "galleryteaser").put("images", images);
        final ArticleJsonHelper article = new ArticleJsonHelper(new JSONObject().put("content", new JSONArray().put(gallery)));
        // Start 1 and end 3 are inclusive: three addresses.
        assertArrayEquals(new String[]{"i1", "i2", "i3"}, article.getMainGalleryImagesUrls(true, 0, 1, 3));
        // From 3 to 6 gives 6 - 3 + 1 = 4 slots; past the last image, index 4, they stay null.
        assertArrayEquals(new String[]{"i3", "i4", null, null}, article.getMainGalleryImagesUrls(true, 0, 3, 6));
        // An end before the start, or a start past the last image, gives null.
        assertNull(article.getMainGalleryImagesUrls(true, 0, 3, 2));
        assertNull(article.getMainGalleryImagesUrls(true, 0, 5, 7));
        assertNull(new ArticleJsonHelper(new JSONObject()).getMainGalleryImagesUrls(true, 0, 1, 3));
    }

    private static JSONObject teaser(String type, String url) throws Exception {
        // Putting a null url removes the key in org.json, which is how a teaser without url is
        // built.
        final JSONObject teaser = new JSONObject().put("url", url);
        return type == null ? teaser : teaser.put("type", type);
    }

    private static JSONObject block(JSONObject... teasers) throws Exception {
        final JSONArray contents = new JSONArray();
        for (JSONObject teaser : teasers) {
            contents.put(teaser);
        }
        return new JSONObject().put("BlockName", "b").put("BlockContents", contents);
    }
}
