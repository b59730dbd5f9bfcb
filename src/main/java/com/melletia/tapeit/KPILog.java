/*
 * Static helpers that report game events (achievements, ad clicks, gacha draws, invites, level
 * results, purchases and shares) to analytics services. Each method first checks the DEBUGGING
 * flag. When it is set, the method only writes a formatted line to logcat and sends nothing.
 * Otherwise every method logs to Answers, and all but gacha also build an AppsFlyer event map,
 * using the Cocos2dxActivity context. Invite and share also log to Firebase through AppActivity.
 * The flag and tag are the only state shared between calls.
 */
package com.melletia.tapeit;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KPILog {
    /**
     * Switches every method between logcat output and real analytics calls. Java starts it as
     * false, so events go to the services unless this class sets it.
     */
    private static boolean DEBUGGING;
    private static String defaultTag = "KPILog";
    
    public static void achievement(String description) {
    	if (DEBUGGING) {
	    	Log.i(defaultTag, String.format("achievement %s", description));
		} else {
			Map<String,Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_description", description);
			// AppsFlyer needs a Context, so the static context of the running Cocos2d-x activity
			// is passed in.
			AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), "af_achievement_unlocked", eventValue);
    		Answers.getInstance().logCustom(new CustomEvent("Achievement Unlocked")
    			.putCustomAttribute("Description", description));
		}
    }
    
    public static void adClicked(int type) {
    	if (DEBUGGING) {
	    	Log.i(defaultTag, String.format("adclicked type: %d", type));
		} else {
			Map<String,Object> eventValue = new HashMap<String, Object>();
			// Only type 0 counts as Interstitial; any other value, such as 1 or 7, is reported as
			// RewardedVideo.
			eventValue.put("af_content_type", (type==0) ? "Interstitial" : "RewardedVideo");
			AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), "af_ad_clicked", eventValue);
            // The same type mapping is repeated for Answers, so change both expressions together
            // to keep the two services consistent.
            Answers.getInstance().logCustom(new CustomEvent("Ad Watched")
                    .putCustomAttribute("Type", (type==0) ? "Interstitial" : "RewardedVideo"));
		}
    }
    
    public static void gacha(int taken) {
    	if (DEBUGGING) {
	    	Log.i(defaultTag, String.format("gacha taken %d", taken));
		} else {
		    // Gacha goes only to Answers, and the count is sent as text, e.g. 3 becomes "3".
		    Answers.getInstance().logCustom(new CustomEvent("Gacha Character")
                    .putCustomAttribute("Taken", String.valueOf(taken)));
		}
    }
    
    public static void invite(String description) {
    	if (DEBUGGING) {
	    	Log.i(defaultTag, String.format("invite %s", description));
		} else {
			Map<String,Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_description", description);
			AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), "af_invite", eventValue);
		    // InviteEvent carries no description, so the text reaches only AppsFlyer and Firebase.
		    Answers.getInstance().logInvite(new InviteEvent());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, description);
            // Firebase gets the description under the standard ITEM_NAME parameter of a custom
            // "invite" event.
            AppActivity.getFirebaseAnalytics().logEvent("invite", bundle);
    	}
	}
    
    public static void levelResult(int reach, int score, int scoreHard, int comboMax, int dash, int timeSec,
    		int coin, int coinSpent, int warpCount, int feverCount, int mysteryBox, int tapedPerfect, int tapedNoPerfect, int tapedPerfectHard, int revived, int charNum) {
    	if (DEBUGGING) {
	    	// The arguments list tapedPerfectHard before tapedNoPerfect to match the pattern,
	    	// where the hard count sits in brackets after tapePerfect.
	    	Log.i(defaultTag, String.format("levelResult: reach:%d, score:%d(hard:%d), combo:%d, dash:%d, timeSec:%d, coin:%d(spend:%d), warp:%d, fever:%d, mystery:%d, tapePerfect:%d(hard:%d), tapeNoPerfect:%d, revived:%d, charNum:%d",
	    			reach, score, scoreHard, comboMax, dash, timeSec, coin, coinSpent, warpCount, feverCount, mysteryBox, tapedPerfect, tapedPerfectHard, tapedNoPerfect, revived, charNum));
		} else {
			Map<String,Object> eventValue = new HashMap<String, Object>();
			// AppsFlyer receives only the reached level and the score; the other counters go to
			// Answers alone.
			eventValue.put("af_level", reach);
			eventValue.put("af_score", score);
			AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), "af_level_achieved", eventValue);

            // Every level end is marked as a success, and the character number is sent as a
            // string, while the other counters stay numeric.
            Answers.getInstance().logLevelEnd(new LevelEndEvent()
                    .putCustomAttribute("TimeSec", timeSec)
                    .putCustomAttribute("ScoreHard", scoreHard)
                    .putCustomAttribute("ComboMax", comboMax)
                    .putCustomAttribute("Dash", dash)
                    .putCustomAttribute("Coin", coin)
                    .putCustomAttribute("CoinSpent", coinSpent)
                    .putCustomAttribute("Revived", revived)
                    .putCustomAttribute("WarpCount", warpCount)
                    .putCustomAttribute("FeverCount", feverCount)
                    .putCustomAttribute("MysteryBox", mysteryBox)
                    .putCustomAttribute("TapedPerfect", tapedPerfect)
                    .putCustomAttribute("TapedNoPerfect", tapedNoPerfect)
                    .putCustomAttribute("TapedPerfectHard", tapedPerfectHard)
                    .putCustomAttribute("Played Character", String.valueOf(charNum))
                    .putSuccess(true));
		}
    }
    
    public static void purchase(String id, String name, float price, String currency) {
    	if (DEBUGGING) {
	    	// %f prints six decimals, so 0.99f logs as "0.990000".
	    	Log.i(defaultTag, String.format("purchase id:%s, name:%s, price:%f, currency:%s", id, name, price, currency));
		} else {
			Map<String,Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_content_id", id);
			// The content type is fixed, so every purchase is reported as a character, whatever
			// the id.
			eventValue.put("af_content_type", "character");
			eventValue.put("af_revenue", price);
			eventValue.put("af_currency", currency);
			AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), "af_purchase", eventValue);
            Answers.getInstance().logPurchase((new PurchaseEvent())
                    .putItemPrice(new BigDecimal(Float.toString(price)))
                    .putCurrency(Currency.getInstance(currency))
                    .putItemName(name)
                    .putItemId(id));
		}
    }
    
    public static void share(String type, String content) {
    	if (DEBUGGING) {
	    	Log.i(defaultTag, String.format("share type:%s, content:%s", type, content));
		} else {
			Map<String,Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_content_type", type);
			eventValue.put("af_description", content);
			AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext(), "af_share", eventValue);
            Answers.getInstance().logShare(new ShareEvent()
                    .putContentName(content)
                    .putContentType(type)
                    .putContentId("0"));

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            // This uses a custom key instead of a FirebaseAnalytics.Param constant, under the
            // custom "share_common" event.
            bundle.putString("content", content); // content name
            AppActivity.getFirebaseAnalytics().logEvent("share_common", bundle);
    	}
	}
}
