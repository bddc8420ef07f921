package com.sytario.ichto_learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest {
    private static final String TELEGRAM = "org.telegram.messenger";
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open(int menuId) {
        shadowOf(main).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int viewId) {
        main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertView(Uri uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getData());
    }

    @Test
    public void aboutShowsItsTextAndOpensTheSite() {
        open(R.id.mm_about);
        assertEquals(main.getString(R.string.about),
                ((TextView) main.findViewById(R.id.fh_tv_comment_about)).getText().toString());
        Uri site = Uri.parse(main.getString(R.string.site_info));
        assertView(site, click(R.id.fh_tv_title_program));
        assertView(site, click(R.id.fh_tv_site_program));
    }

    @Test
    public void contactDialsAndOpensSiteEmailAndTelegram() {
        open(R.id.mm_contact);
        Intent dial = click(R.id.fc_tv_tel_contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + main.getString(R.string.tel)), dial.getData());
        assertEquals(Uri.parse("tel:" + main.getString(R.string.mob)), click(R.id.fc_tv_mob_contact).getData());
        assertView(Uri.parse(main.getString(R.string.site_info)), click(R.id.fc_linear_site_contact));

        Intent chooser = click(R.id.fc_linear_email_contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Uri telegram = Uri.parse(main.getString(R.string.telegram));
        Intent plain = click(R.id.fc_img_telegram);
        assertView(telegram, plain);
        assertNull(plain.getPackage());

        Intent inApp = new Intent(Intent.ACTION_VIEW, telegram).setPackage(TELEGRAM);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = TELEGRAM;
        info.activityInfo.name = TELEGRAM + ".Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(inApp, info);
        Intent viaApp = click(R.id.fc_img_telegram);
        assertView(telegram, viaApp);
        assertEquals(TELEGRAM, viaApp.getPackage());
    }
}
