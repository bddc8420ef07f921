/*
 * Drives the buy button on a product page through the whole account flow and then through the
 * purchase itself. The user registers with a phone number, verifies with the code the shop server
 * issued, signs up with personal details, places an order, and the test checks what the server
 * stored. The page starts each account screen for a result. The test builds each started screen
 * itself, submits it and hands its result back to the page, which then starts the next screen.
 * After each step, the local account status is read back to check its state and stored values.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.fill;
import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytario.ichto_learning.Main.BuyProductsActivity;
import com.sytario.ichto_learning.Main.Products_moreActivity;
import com.sytario.ichto_learning.Main.Register.RegisterActivity;
import com.sytario.ichto_learning.Main.Register.SignUpActivity;
import com.sytario.ichto_learning.Main.Register.VerifyActivity;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.dao.ProductDao;
import com.sytario.ichto_learning.database.model.Product;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BuyFlowTest {
    /**
     * open reads this page's queued starts and submit delivers results back to it, so both work
     * only after the page is built.
     */
    private Products_moreActivity page;

    @Test
    public void buyControlWalksRegisterVerifySignUpToAStoredOrder() throws Exception {
        ShopServer shop = TestSupport.shop();
        // Product 101 is saved with parent "11" and AppConfig.products is refilled by findAll(11),
        // so index 0 given to the page below refers to it.
        DatabaseManager dbm = new DatabaseManager(RuntimeEnvironment.getApplication());
        dbm.open();
        ProductDao dao = dbm.getProductDao();
        Product product = new Product();
        product.setId(101);
        product.setName("v1");
        product.setComment("v1");
        product.setFileName("v1.mp4");
        product.setParent("11");
        product.setActive(true);
        dao.save(product);
        AppConfig.products = dao.findAll(11);
        page = Robolectric.buildActivity(Products_moreActivity.class,
                new Intent().putExtra("apm_page_product", 0)).setup().get();
        page.findViewById(R.id.apm_btn_buy_products).performClick();

        // Each screen is checked against the request code the page used for it: 20 for register,
        // 21 for verify and 24 for sign-up.
        Activity register = open(RegisterActivity.class, 20);
        fill(register, R.id.ar_tv_phone_register, "09121234567");
        submit(register, R.id.ar_btn_register);
        // The first device the server recorded holds the issued code; after registering, the local
        // status must carry the same code and state 2.
        Map<String, String> device = shop.devices().get(0);
        AccountStatus status = new AccountDatabase(page).getAccountStatus();
        assertEquals(2, status.getState());
        assertEquals(device.get("code"), status.getVerifyCode());

        Activity verify = open(VerifyActivity.class, 21);
        fill(verify, R.id.av_tv_code_verify, device.get("code"));
        submit(verify, R.id.av_btn_verify);
        // A correct code moves the local state to 1.
        assertEquals(1, new AccountDatabase(page).getAccountStatus().getState());

        Activity signUp = open(SignUpActivity.class, 24);
        fill(signUp, R.id.as_tv_firstName_sign_up, "Sara");
        fill(signUp, R.id.as_tv_lastName_sign_up, "Karimi");
        fill(signUp, R.id.as_tv_address_sign_up, "Tehran");
        fill(signUp, R.id.as_tv_tel_sign_up, "02188776655");
        submit(signUp, R.id.as_btn_sign_up);
        status = new AccountDatabase(page).getAccountStatus();
        assertEquals(3, status.getState());
        // The remote id kept locally must be the id of the first buyer the server created.
        assertEquals(shop.buyers().get(0).get("id"), String.valueOf(status.getRemoteId()));

        // Once sign-up returns, the page starts the buy screen with a plain start rather than for
        // a result.
        Intent buyIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(BuyProductsActivity.class.getName(), buyIntent.getComponent().getClassName());
        Activity buy = Robolectric.buildActivity(BuyProductsActivity.class, buyIntent).setup().get();
        fill(buy, R.id.abp_et_desc, "two sessions");
        buy.findViewById(R.id.abp_btn_buy).performClick();
        // The buy screen finishes with RESULT_OK, and the first stored order must tie product 101
        // to the same buyer id, the registered device id and the typed description.
        waitFor(buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        Map<String, String> order = shop.orders().get(0);
        assertEquals("101", order.get("productId"));
        assertEquals(shop.buyers().get(0).get("id"), order.get("userId"));
        assertEquals(device.get("id"), order.get("deviceId"));
        assertEquals("two sessions", order.get("desc"));
    }

    /**
     * The page must already have started an activity for a result. This checks its class and
     * request code, then builds that screen from the same intent.
     */
    private Activity open(Class<? extends Activity> screen, int requestCode) {
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /**
     * Clicks the screen's button, waits until it finishes, then replays its result code and data
     * into the page as if it had returned; this is what makes the page start the next step.
     * Passing the screen's own intent lets Robolectric match the result to the pending request and
     * its code.
     */
    private void submit(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        waitFor(activity::isFinishing);
        shadowOf(page).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }
}
