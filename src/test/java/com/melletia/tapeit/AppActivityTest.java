/*
 * Robolectric tests on a freshly set-up AppActivity that check what the native game relies on once
 * it runs: device, locale and screen facts, the clipboard, file sharing, local notifications and
 * event logging. Values are planted through Robolectric shadows or config qualifiers, and logging
 * is checked through the last message ShadowLog captured under each tag.
 */
package com.melletia.tapeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melletia.DeviceInfo;
import com.melletia.Share;
import com.melletia.icepixel.tapeit.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.List;

/** The start, and the jobs the native game calls once AppActivity has set it going. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Built in a field initializer, so each test starts with onCreate already run and DeviceInfo
     * initialized with this activity.
     */
    private final AppActivity mActivity = Robolectric.buildActivity(AppActivity.class).setup().get();

    @Test
    public void startSetsDeviceInfoAnalyticsAndBillingGoing() {
        assertSame(mActivity, Cocos2dxActivity.getContext());
        // Both statics are filled in onCreate and would be null if no activity had been created.
        assertNotNull(AppActivity.getFirebaseAnalytics());
        assertNotNull(AppActivity.getInAppBillingController());
    }

    @Test
    public void deviceIdentity() {
        // These are planted after onCreate, so DeviceInfo is expected to read them when asked
        // rather than at init.
        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setModel("Tape Phone");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02-00-5e-00-53-af");
        shadowOf((WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("44010");
        shadowOf(telephony).setSimCountryIso("jp");

        assertEquals("a1b2c3", DeviceInfo.getID());
        assertEquals("Tape Phone", DeviceInfo.getModel());
        assertEquals("Android API" + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")", DeviceInfo.getSDKVersion());
        // The MAC is set with dashes and expected back with colons.
        assertEquals("02:00:5e:00:53:af", DeviceInfo.getMacAddress());
        assertEquals("44010", DeviceInfo.getCarrierName());
        // The SIM's country is read only while the SIM is ready.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("", DeviceInfo.getSimCountryCode());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("jp", DeviceInfo.getSimCountryCode());
        // Reading the country while the SIM is ready also logs it under SIM_LOCATION.
        assertEquals("SimLocation : jp", lastLog("SIM_LOCATION"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void localeAndTime() {
        // The ja-rJP qualifier sets the device locale, which is expected back as country JP,
        // language ja and locale ja_JP.
        assertEquals("JP", DeviceInfo.getCountryCode());
        assertEquals("ja", DeviceInfo.getLanguage());
        assertEquals("ja_JP", DeviceInfo.getLocale());
        // Expected in epoch milliseconds, between two System.currentTimeMillis readings taken
        // around the call.
        long before = System.currentTimeMillis();
        long now = DeviceInfo.getCurrentTime();
        assertTrue(before <= now && now <= System.currentTimeMillis());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screen() {
        // xxhdpi is density 3, so a 360dp by 640dp screen is 1080 by 1920 pixels.
        assertEquals(3f, DeviceInfo.getScreenDensity(), 0f);
        assertEquals(1080, DeviceInfo.getScreenResolutionWidth());
        assertEquals(1920, DeviceInfo.getScreenResolutionHeight());
    }

    @Test
    public void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        DeviceInfo.copyToClipboard("TAPE-1234");
        // Polled rather than checked at once, since the copy may land only after the main looper
        // runs.
        InAppBillingTest.awaitTrue(clipboard::hasPrimaryClip);
        assertEquals("TAPE-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareOpensChooserForImageServedByFileProvider() throws Exception {
        File shot = new File(mActivity.getFilesDir(), "screenshot.png");
        // The file must exist; the next test expects a missing file to start nothing.
        assertTrue(shot.createNewFile());
        Share.share(shot.getPath(), "msg");

        // The share is expected as a chooser wrapping ACTION_SEND, with the message as text and
        // the file as a FileProvider content URI the receiver may read.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("msg", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file directly under getFilesDir() is expected under the provider's files segment.
        assertEquals("content://com.melletia.icepixel.tapeit.fileprovider/files/screenshot.png", uri.toString());
    }

    @Test
    public void shareOfMissingFileStartsNothing() {
        Share.share(new File(mActivity.getFilesDir(), "none.png").getPath(), "msg");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void broadcastPostsNotificationThatOpensTheGame() {
        mActivity.sendBroadcast(new Intent(mActivity, LocalPushNotificationReceiver.class)
                .putExtra("notification_id", 7).putExtra("message", "Your tape is ready"));
        // Idling the main looper delivers the broadcast before the manager is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The notification must be posted under id 7, the id sent in the broadcast, and titled
        // with the app name.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(mActivity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your tape is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Only the icon's resource type is checked, so any drawable passes.
        assertEquals("drawable", mActivity.getResources().getResourceTypeName(notification.icon));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void eventsReachAppsFlyerAndAnswers() {
        // Ad type 0 is expected to log as Interstitial and type 2 as RewardedVideo.
        KPILog.adClicked(0);
        assertEquals("Ad Watched {Type=Interstitial}", lastLog("Answers"));
        KPILog.adClicked(2);
        assertEquals("af_ad_clicked {af_content_type=RewardedVideo}", lastLog("AppsFlyer"));
        assertEquals("Ad Watched {Type=RewardedVideo}", lastLog("Answers"));
        KPILog.levelResult(4, 1200, 300, 25, 6, 95, 40, 10, 1, 2, 1, 11, 9, 5, 1, 7);
        // The values reappear by name in the logs; for example, 4 and 1200 become af_level and
        // af_score, and 95 becomes TimeSec.
        assertEquals("af_level_achieved {af_level=4, af_score=1200}", lastLog("AppsFlyer"));
        assertEquals("levelEnd {TimeSec=95, ScoreHard=300, ComboMax=25, Dash=6, Coin=40, CoinSpent=10, Revived=1, "
                + "WarpCount=1, FeverCount=2, MysteryBox=1, TapedPerfect=11, TapedNoPerfect=9, TapedPerfectHard=5, "
                + "Played Character=7, success=true}", lastLog("Answers"));
        KPILog.purchase("char_01", "Hero", 2.5f, "USD");
        // The float 2.5f is logged as 2.5, with the content type character.
        assertEquals("af_purchase {af_content_id=char_01, af_content_type=character, af_currency=USD, af_revenue=2.5}",
                lastLog("AppsFlyer"));
        assertEquals("purchase {itemPrice=2.5, currency=USD, itemName=Hero, itemId=char_01}", lastLog("Answers"));
    }

    @Test
    public void inviteAndShareAlsoReachFirebase() {
        KPILog.invite("friend");
        assertEquals("invite {}", lastLog("Answers"));
        // Invite reaches Answers with no attributes but reaches Firebase with the invited name.
        assertEquals("invite {item_name=friend}", lastLog("FirebaseAnalytics"));
        KPILog.share("twitter", "score 1200");
        // Share logs its name and type to both, with a contentId of 0 in Answers.
        assertEquals("share {contentName=score 1200, contentType=twitter, contentId=0}", lastLog("Answers"));
        assertEquals("share_common {content=score 1200, content_type=twitter}", lastLog("FirebaseAnalytics"));
    }

    @Test
    public void purchaseWithUnknownCurrencyThrowsAfterAppsFlyerRecordedIt() {
        try {
            // fail() runs only if the call returns normally; the throw is expected after the
            // AppsFlyer log and before any Answers log.
            KPILog.purchase("char_02", "Ninja", 1f, "DOLLARS");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("af_purchase {af_content_id=char_02, af_content_type=character, af_currency=DOLLARS, "
                    + "af_revenue=1.0}", lastLog("AppsFlyer"));
            assertNull(lastLog("Answers"));
        }
    }

    /**
     * The last message captured under the tag, or null if there is none.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
