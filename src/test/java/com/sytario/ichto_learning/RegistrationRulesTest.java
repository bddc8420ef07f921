/*
 * Checks the registration screens' input rules, their failure and offline paths, and how their
 * buttons move the stored account state. Each test starts activities directly with Robolectric and
 * reads the state back through AccountDatabase. Field errors are read from EditText.getError(),
 * dialogs from ShadowAlertDialog, and snackbar text by walking the decor view. The test runs
 * requests against ShopServer and checks them through its request log and stored orders.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.fill;
import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.BuyProductsActivity;
import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.Register.RegisterActivity;
import com.sytario.ichto_learning.Main.Register.RegisterAlertActivity;
import com.sytario.ichto_learning.Main.Register.SignUpActivity;
import com.sytario.ichto_learning.Main.Register.VerifyActivity;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.sai.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {
    /**
     * The order matches the order in which SignUpActivity reports empty fields, which
     * signUpChecksEachEmptyFieldInTurn relies on.
     */
    private static final int[] SIGN_UP_FIELDS = {R.id.as_tv_firstName_sign_up, R.id.as_tv_lastName_sign_up,
            R.id.as_tv_address_sign_up, R.id.as_tv_tel_sign_up};
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = TestSupport.shop();
        // The static flag is set to false before each test, so none starts with a value left over
        // from another.
        AppConfig.loaded = false;
    }

    @Test
    public void registerChecksThePhone() {
        RegisterActivity register = start(RegisterActivity.class);
        register.findViewById(R.id.ar_btn_register).performClick();
        // An empty phone field gives the missing-number error. A ten-digit number gives the
        // separate invalid-number error.
        assertEquals(register.getString(R.string.error_mobile), error(register, R.id.ar_tv_phone_register));
        fill(register, R.id.ar_tv_phone_register, "0912123456");
        register.findViewById(R.id.ar_btn_register).performClick();
        assertEquals(register.getString(R.string.error_invalid_mobile), error(register, R.id.ar_tv_phone_register));
    }

    @Test
    public void verifyRejectsAnEmptyAndAWrongCode() {
        // Stores the code 12345 for the number, so that the wrong code 54321 below fails the
        // comparison rather than finding no code.
        AppUtils.saveCodeFromJson("{\"id\":1001,\"code\":\"12345\"}", RuntimeEnvironment.getApplication(), "09121234567");
        VerifyActivity verify = start(VerifyActivity.class);
        verify.findViewById(R.id.av_btn_verify).performClick();
        assertEquals(verify.getString(R.string.entenr_verify), error(verify, R.id.av_tv_code_verify));
        fill(verify, R.id.av_tv_code_verify, "54321");
        verify.findViewById(R.id.av_btn_verify).performClick();
        assertEquals(verify.getString(R.string.incorrect_verify), error(verify, R.id.av_tv_code_verify));
        assertFalse(verify.isFinishing());
        // A wrong code leaves the account state at 2.
        assertEquals(2, status().getState());
    }

    @Test
    public void signUpChecksEachEmptyFieldInTurn() {
        SignUpActivity signUp = start(SignUpActivity.class);
        int[] errors = {R.string.error_firstName, R.string.error_lastName, R.string.error_address, R.string.error_tel};
        // Each click reports only the first empty field. Filling that field with "x" moves the
        // error to the next one, so the four rounds yield the first-name, last-name, address and
        // telephone errors in turn.
        for (int i = 0; i < SIGN_UP_FIELDS.length; i++) {
            signUp.findViewById(R.id.as_btn_sign_up).performClick();
            assertEquals(signUp.getString(errors[i]), error(signUp, SIGN_UP_FIELDS[i]));
            fill(signUp, SIGN_UP_FIELDS[i], "x");
        }
    }

    @Test
    public void failedServerAnswersShowTheRetrySnackbar() throws Exception {
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity signUp = screen.get();
        fillSignUp(signUp);
        signUp.findViewById(R.id.as_btn_sign_up).performClick();
        String problem = signUp.getString(R.string.server_connection_problem);
        // The snackbar is not a view of the activity's layout, so its text is searched for from
        // the decor view until the background request has answered.
        waitFor(() -> find(signUp.getWindow().getDecorView(), problem) != null);
        assertFalse(signUp.isFinishing());
        assertEquals(0, status().getState());
        // The sign-up screen is torn down and the looper drained before the buy screen starts, so
        // that its pending work does not run during the second half.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        BuyProductsActivity buy = Robolectric.buildActivity(BuyProductsActivity.class,
                new Intent().putExtra("abp_pid_product", "101")).setup().get();
        buy.findViewById(R.id.abp_btn_buy).performClick();
        waitFor(() -> find(buy.getWindow().getDecorView(), problem) != null);
        assertFalse(buy.isFinishing());
        // Tapping the retry text sends the order again. Two reg_order requests, and still no
        // stored order, show that the retry went out and failed too.
        find(buy.getWindow().getDecorView(), buy.getString(R.string.send_agian)).performClick();
        waitFor(() -> shop.requests().stream().filter(r -> r.contains("reg_order")).count() == 2);
        assertTrue(shop.orders().isEmpty());
    }

    @Test
    public void offlineRegisterAndSignUpOfferWifiSettingsInsteadOfARequest() {
        TestSupport.offline();
        RegisterActivity register = start(RegisterActivity.class);
        fill(register, R.id.ar_tv_phone_register, "09121234567");
        register.findViewById(R.id.ar_btn_register).performClick();
        // The negative button closes the first dialog. Cancelling the sign-up dialog, then
        // clicking again, must show the dialog a second time.
        assertWifiDialog(register).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignUpActivity signUp = start(SignUpActivity.class);
        fillSignUp(signUp);
        signUp.findViewById(R.id.as_btn_sign_up).performClick();
        assertWifiDialog(signUp).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        signUp.findViewById(R.id.as_btn_sign_up).performClick();
        assertWifiDialog(signUp);
        // With no network, not one request reaches the server from either screen.
        assertTrue(shop.requests().isEmpty());
    }

    /**
     * Setting the state first lets each button's effect be seen. The verify screen's register
     * button and the alert's yes button both reset it to 0, while the alert's no button leaves 3
     * and returns RESULT_CANCELED.
     */
    @Test
    public void verifyRegisterAndAlertYesResetTheStateAlertNoOnlyCloses() {
        status().setState(2);
        VerifyActivity verify = start(VerifyActivity.class);
        verify.findViewById(R.id.av_btn_register).performClick();
        assertTrue(verify.isFinishing());
        assertEquals(0, status().getState());

        status().setState(3);
        MainActivity main = start(MainActivity.class);
        RegisterAlertActivity no = alertFromMenu(main);
        no.findViewById(R.id.ar_btn_no_register).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        assertEquals(3, status().getState());
        RegisterAlertActivity yes = alertFromMenu(main);
        yes.findViewById(R.id.ar_btn_yes_register).performClick();
        assertTrue(yes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        assertEquals(0, status().getState());
    }

    private static RegisterAlertActivity alertFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.mm_register);
        // The alert is built from the intent that MainActivity started for the menu item, so it
        // runs with what MainActivity passed.
        return Robolectric.buildActivity(RegisterAlertActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static AccountStatus status() {
        // A new AccountDatabase is made on each call, so every check reads the stored state as it
        // is at that moment.
        return new AccountDatabase(RuntimeEnvironment.getApplication()).getAccountStatus();
    }

    private static void fillSignUp(Activity signUp) {
        for (int field : SIGN_UP_FIELDS) {
            fill(signUp, field, "x");
        }
    }

    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        // Returns null when the field shows no error, so an assertion against a message string
        // fails rather than throwing.
        return error == null ? null : error.toString();
    }

    private static AlertDialog assertWifiDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the most recent dialog from any activity, so the message text is what ties it to
        // the wifi prompt. The dialog is returned so the caller can press its buttons.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wifi_dlg_text), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the argument exactly;
     * buttons count, being TextViews. It returns null when no view matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
