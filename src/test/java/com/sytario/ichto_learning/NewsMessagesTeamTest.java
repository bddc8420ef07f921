/*
 * Checks the news pager, message list and team grid sections of the main screen using data from
 * the shop server. Each test resets Picasso and empties AppConfig.messages before building the
 * main activity. It then syncs or inserts its rows, opens a section through the options menu and
 * reads the views in the main container. currentPage finds the page on screen by matching a
 * child's left edge to the pager's scroll offset, because child order need not follow page order.
 * requested searches the server's request log, which lets image loading be checked without looking
 * at pixels.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.fragments.PagerFragment;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Certificate;
import com.sytario.ichto_learning.sai.AppUtils;
import com.sytario.ichto_learning.sai.JustifiedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class NewsMessagesTeamTest {
    private ShopServer shop;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        shop = TestSupport.shop();
        ImageCacheTest.resetPicasso();
        // The static message list keeps its contents across tests in the same process, so it is
        // emptied before the activity reads it.
        AppConfig.messages = new ArrayList<>();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the menu item, then drains the main looper so the fragment transaction runs before
     * the container is returned.
     */
    private View open(int menuId) {
        shadowOf(main).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.am_fl_main);
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the one whose left edge equals scrollX is the one shown;
            // at item 0 that is the page at left 0.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No child at the scroll offset means the pager has not laid out the expected page.
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    private boolean requested(String part) {
        for (String r : shop.requests()) if (r.contains(part)) return true;
        return false;
    }

    @Test
    public void newsOpensAtTheGivenPageWithTitleTextAndImage() throws Exception {
        // With two synced news rows, item 0 shows the second server row's subject and content, so
        // the pager's order is the reverse of the server's row order.
        assertTrue(AppUtils.syncNews(TestSupport.fetch(String.format(AppConfig.ApiUrls.newsUrl, 0)), main));
        List<Map<String, String>> rows = shop.rows("news");

        ViewPager pager = open(R.id.mm_news).findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View page = currentPage(pager);
        assertEquals(rows.get(1).get("news_subject"), ((TextView) page.findViewById(R.id.fnm_tv_news)).getText().toString());
        JustifiedTextView content = page.findViewById(R.id.fnm_tv_content_news);
        assertEquals(rows.get(1).get("news_content"), content.getText().toString());
        // Waits until the image file named for the shown news has been requested.
        waitFor(() -> requested("img/news/n2.png"));

        // Opening the pager with "1" must start on item 1, which shows the first server row.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.am_fl_main, PagerFragment.newInstance("1", null)).commit();
        shadowOf(Looper.getMainLooper()).idle();
        pager = main.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(rows.get(0).get("news_subject"),
                ((TextView) currentPage(pager).findViewById(R.id.fnm_tv_news)).getText().toString());
    }

    @Test
    public void messagesListTheActiveRowsWithTheirImages() throws Exception {
        DatabaseManager dbm = new DatabaseManager(main);
        dbm.open();
        SQLiteDatabase db = main.openOrCreateDatabase("ichto_learning.db", 0, null);
        // Three rows, the third with state 0; only two are expected in the list, so rows with
        // state 0 are left out, and m1.png is shared by two rows.
        db.execSQL("INSERT INTO message(id, subject, content, image, state) VALUES"
                + " (1, 's1', 'c1', 'm1.png', 1), (2, 's2', 'c2', 'm2.png', 1), (3, 's3', 'c3', 'm1.png', 0)");
        db.close();
        dbm.close();

        final RecyclerView list = open(R.id.mm_messages).findViewById(R.id.fm_rvl_message);
        // Waits for both the adapter count and the laid-out children, since the rows are read
        // next.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.lm_subject)).getText().toString());
        }
        assertTrue(subjects.contains("s1") && subjects.contains("s2"));
        // Message images are requested through getimagenew.php with an img parameter, once for
        // each of the two file names.
        waitFor(() -> requested("phone/getimagenew.php?img=") && requested("m1.png") && requested("m2.png"));
    }

    @Test
    public void teamGridOpensTheTappedMemberWithActiveCertificates() throws Exception {
        // Both syncs must succeed before the grid opens, since the detail page combines stylists
        // with their certificates.
        assertTrue(AppUtils.syncStylists(TestSupport.fetch(String.format(AppConfig.ApiUrls.stylistsUrl, 0)), main));
        assertTrue(AppUtils.syncCertifications(TestSupport.fetch(String.format(AppConfig.ApiUrls.certificationsUrl, 0)), main));

        GridView grid = open(R.id.mm_team).findViewById(R.id.ft_grid_team);
        assertEquals(2, grid.getAdapter().getCount());
        // Taps the second member; the looper then runs the transaction that opens the detail
        // pager.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = main.findViewById(R.id.pager);
        View page = currentPage(pager);
        // The shown page names the second stylist row. Of the server's certificate rows only one
        // is listed, the third, so the others are filtered out for this member.
        assertEquals(shop.rows("stylists").get(1).get("stylist_name"),
                ((TextView) page.findViewById(R.id.asd_name)).getText().toString());
        ListView certs = page.findViewById(R.id.asd_certfi_lv);
        assertEquals(1, certs.getAdapter().getCount());
        assertEquals(shop.rows("certificates").get(2).get("certify_desc"),
                ((Certificate) certs.getAdapter().getItem(0)).getDescription());
    }
}
