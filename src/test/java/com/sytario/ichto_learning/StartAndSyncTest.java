/*
 * Runs SplashActivity against ShopServer and checks the sync it starts. The five lists — news,
 * categories, products, stylists and certificates — are asked for in that order. Each list's rows
 * land in its local table, and the newest row date is stored in AccountDatabase. The next start
 * sends those dates as lasttime, so only newer rows come back. Further tests cover a failing step,
 * the offline start, answers without a list, and certificate answers wrapped in extra text. SHOP,
 * LOCAL, dates() and urls() share one index order.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.SplashActivity;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.DatabaseSession;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.database.model.Certificate;
import com.sytario.ichto_learning.database.model.News;
import com.sytario.ichto_learning.database.model.Product;
import com.sytario.ichto_learning.database.model.Stylist;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndSyncTest {
    private static final String[] SHOP = {"news", "categories", "products", "stylists", "certificates"};
    /**
     * Local table names sit at the same index as the server list they take rows from.
     */
    private static final String[] LOCAL = {"news", "category", "product", "team", "cetificate"};
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startSyncsEveryListInOrderThenAsksOnlyForNewerRows() throws Exception {
        ShopServer shop = TestSupport.shop();
        startSplash();
        assertEquals(urls(0, 0, 0, 0, 0), shop.requests());
        SQLiteDatabase db = app.openOrCreateDatabase("ichto_learning.db", 0, null);
        long[] newest = new long[5];
        for (int i = 0; i < 5; i++) {
            assertEquals(SHOP[i], shop.rows(SHOP[i]).size(), DatabaseUtils.queryNumEntries(db, LOCAL[i]));
            // newest[i] becomes the largest row date in server list i. This is the date the sync
            // must have stored and must send on the next start.
            for (Map<String, String> row : shop.rows(SHOP[i])) newest[i] = Math.max(newest[i], Long.parseLong(row.get("date")));
        }
        assertArrayEquals(newest, dates());

        DatabaseManager dbm = new DatabaseManager(app);
        dbm.open();
        // Segments: news, all categories, products of category 11 and of category 22, stylists,
        // then certificates for stylists 1 and 3. Empty segments show lists with no matching rows,
        // such as category 22 and stylist 3. The argument 31 matches the softid in every request
        // URL.
        assertEquals("2,1|1,2,11,12,13,21,22,31,131|101,102||1,2|1,2|", String.join("|",
                ids(dbm.getNewsDao().findAll(31), News::getId),
                ids(dbm.getCategoryDao().findAll(31), Category::getId),
                ids(dbm.getProductDao().findAll(11), Product::getId),
                ids(dbm.getProductDao().findAll(22), Product::getId),
                ids(dbm.getTeamDao().getAll(31), Stylist::getId),
                ids(dbm.getCertificateDao().getByStylist(31, 1), Certificate::getId),
                ids(dbm.getCertificateDao().getByStylist(31, 3), Certificate::getId)));
        dbm.close();

        // The reset restores the server data and clears its request log, so the second start's
        // requests can be compared on their own.
        shop.reset();
        // Local rows are deleted but the stored dates are kept. The counts after the second start
        // therefore show only what the server sent.
        for (String table : LOCAL) db.delete(table, null, null);
        long added = shop.putRow("news", Map.of("news_id", "4", "news_subject", "new", "news_priority", "4", "news_state", "1"));
        startSplash();
        assertEquals(urls(newest), shop.requests());
        long[] counts = new long[5];
        for (int i = 0; i < 5; i++) counts[i] = DatabaseUtils.queryNumEntries(db, LOCAL[i]);
        // Only the news row added above is newer than its stored date, giving counts of 1, 0, 0,
        // 0, 0.
        assertArrayEquals(new long[]{1, 0, 0, 0, 0}, counts);
        // The news date moves to the added row's date. The other four stay where the first start
        // left them.
        newest[0] = added;
        assertArrayEquals(newest, dates());
    }

    @Test
    public void aFailingStepStillMovesTheChainOn() throws Exception {
        ShopServer shop = TestSupport.shop();
        // A news row whose priority is "top" rather than a number makes the news step fail. Its
        // date stays 0, yet the other four requests still go out and store their dates.
        shop.putRow("news", Map.of("news_id", "4", "news_priority", "top"));
        startSplash();
        assertEquals(urls(0, 0, 0, 0, 0), shop.requests());
        long[] dates = dates();
        assertEquals(0, dates[0]);
        assertTrue(dates[1] > 0 && dates[2] > 0 && dates[3] > 0 && dates[4] > 0);
    }

    @Test
    public void offlineStartOpensMainOnTheCategories() throws Exception {
        ShopServer shop = TestSupport.shop();
        TestSupport.offline();
        long start = System.currentTimeMillis();
        Intent next = startSplash();
        // Offline, the splash still waits at least two seconds before starting MainActivity, and
        // sends no request.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertTrue(shop.requests().isEmpty());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.findViewById(R.id.ac_tv_cat) != null
                && ((TextView) main.findViewById(R.id.ac_tv_cat)).getText().length() > 0);
        assertEquals(main.getString(R.string.cats), ((TextView) main.findViewById(R.id.ac_tv_cat)).getText().toString());
    }

    @Test
    public void anAnswerWithoutItsListStillStoresTheDate() {
        // Each call returns true with no list in the answer and still stores newdate. News and
        // certificates, not called, stay 0.
        assertTrue(AppUtils.syncCategories("{\"newdate\":7}", app));
        assertTrue(AppUtils.syncProducts("{\"newdate\":8}", app));
        assertTrue(AppUtils.syncStylists("{\"newdate\":9}", app));
        assertArrayEquals(new long[]{0, 7, 8, 9, 0}, dates());
    }

    @Test
    public void certificatesAnswerIsTrimmedToItsJsonObject() {
        // The text before the first brace and after the JSON object is dropped before parsing.
        // This leaves date 5 and one certificate for stylist 2.
        assertTrue(AppUtils.syncCertifications("Notice: x<br/>{\"newdate\":5,\"certify\":"
                + "[{\"certify_id\":1,\"stylist_id\":2,\"certify_state\":1}]}<!-- end -->", app));
        assertEquals(5, dates()[4]);
        DatabaseManager dbm = new DatabaseManager(app);
        dbm.open();
        assertEquals(1, dbm.getCertificateDao().getByStylist(31, 2).size());
        dbm.close();
    }

    private Intent startSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash only starts MainActivity once its work is done, so the test waits on the
        // first started activity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private long[] dates() {
        DatabaseSession s = new AccountDatabase(app).getDates();
        return new long[]{s.getNewsDate(), s.getCategoryDate(), s.getProductDate(),
                s.getTeamDate(), s.getCertificateDate()};
    }

    /**
     * Expected request paths in sync order, with each list's lasttime taken from d at the same
     * index. Only the categories request adds parent=-1.
     */
    private static List<String> urls(long... d) {
        return Arrays.asList("/phone/getnews.php?softid=31&lasttime=" + d[0],
                "/phone/get_categories.php?softid=31&lasttime=" + d[1] + "&parent=-1",
                "/phone/getallproducts.php?softid=31&lasttime=" + d[2],
                "/phone/getstylist.php?softid=31&lasttime=" + d[3],
                "/phone/getcertification.php?softid=31&lasttime=" + d[4]);
    }

    private static <T> String ids(List<T> rows, Function<T, Object> id) {
        // An empty list gives an empty string, which shows up as an empty segment between bars in
        // the expected id string.
        return rows.stream().map(id).map(String::valueOf).collect(Collectors.joining(","));
    }
}
