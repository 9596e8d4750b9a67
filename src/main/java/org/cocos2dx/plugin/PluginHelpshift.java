/*
 * Connects a cocos2d-x plugin layer to the Helpshift support and campaigns SDK. Calls from the
 * script side arrive as JSON objects with positional keys such as "Param1" and "Param2". They are
 * unpacked here, and most are re-posted to the main thread through PluginWrapper before reaching
 * Core, Support or Campaigns. Results and SDK delegate events go back the other way through
 * AdsWrapper.onAdsResult, as a numeric code plus a string payload. initHelpshift must run first,
 * because it installs the SDK and registers this object as the support delegate; every method uses
 * the static activity captured by the constructor.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.campaigns.Campaigns;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.AlertToRateAppListener;
import com.helpshift.support.Support;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The InterfaceAds and PluginListener methods at the end are empty or return null or false. The
 * Support.Delegate callbacks report SDK events as result codes 2 through 9, while code 0 carries
 * the async notification count and code 1 the rate-app alert choice.
 */
public class PluginHelpshift implements InterfaceAds, PluginListener, Support.Delegate {

    /**
     * The field is static, so the activity passed to the most recently constructed instance is the
     * one every instance uses. The constructor casts its argument, so the context passed in must
     * be an Activity or construction throws ClassCastException.
     */
    private static Activity mContext = null;
    protected static String TAG = "Helpshift";	

    public PluginHelpshift(Context context) {
        Log.i(TAG, "creator helpshift");
        mContext = (Activity) context;
    }

    /**
     * Reads the API key, domain and app id from Param1 to Param3, initializes Core with
     * All.getInstance(), and only then installs it against the host application. A missing key
     * aborts before Core.init. Rejected credentials are only logged and leave the delegate
     * unregistered, so no delegate events are reported afterwards.
     */
    public void initHelpshift(final JSONObject info)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {   
                    Log.i(TAG, " to init helpshift " + info);
                    String apikey = info.getString( "Param1" );
                    String domain = info.getString( "Param2" );
                    String appid = info.getString( "Param3" );
                    Core.init(All.getInstance());
                    try {
                        Core.install(mContext.getApplication(), apikey, domain, appid);
                        Support.setDelegate(PluginHelpshift.this);
                    } catch (InstallException e) {
                        Log.e(TAG, "invalid install credentials : ", e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }                
            }
        });
    }

    /**
     * Copies every top-level key of info into a map and passes it as the "hs-custom-metadata"
     * entry of the config. Nested JSON values are put into the map as they are, not converted.
     */
    public void showConversation(final JSONObject info) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                    HashMap<String, Object> userData = new HashMap<String, Object>();
                    try
                    {
                        Iterator<?> keysItr = info.keys();
                        while(keysItr.hasNext()) {
                            String key = (String)keysItr.next();
                            Object value = info.get(key);
                            userData.put(key, value);

                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                    HashMap<String, Object> config = new HashMap<String, Object>();
                    config.put("hs-custom-metadata", userData);
                    Support.showConversation(mContext, config);
            }
        });
    }

    /**
     * Param1 is the section publish id, and Param2 is a JSON object whose keys become the custom
     * metadata. Unlike showConversation, any JSON error here skips opening the section entirely.
     */
    public void showFAQSection(final JSONObject info) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> userData = new HashMap<String, Object>();
                try
                {
                    String sectionPublishId = info.getString( "Param1" );
                    JSONObject config = info.getJSONObject("Param2");
                    Iterator<?> keysItr = config.keys();
                    while(keysItr.hasNext()) {
                        String key = (String)keysItr.next();
                        Object value = config.get(key);
                        userData.put(key, value);
                    }
                    Log.d(TAG, "showFAQSection - sectionPublishId : " + sectionPublishId);
                    HashMap<String, Object> configk = new HashMap<String, Object>();
                    configk.put("hs-custom-metadata", userData);
                    Support.showFAQSection(mContext, sectionPublishId, configk);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same shape as showFAQSection, with Param1 naming a single FAQ. A missing Param1, or a Param2
     * that is not an object, means nothing is shown.
     */
    public void showSingleFAQ(final JSONObject info) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> userData = new HashMap<String, Object>();
                try
                {
                    String publishId = info.getString( "Param1" );
                    JSONObject config = info.getJSONObject("Param2");
                    Iterator<?> keysItr = config.keys();
                    while(keysItr.hasNext()) {
                        String key = (String)keysItr.next();
                        Object value = config.get(key);
                        userData.put(key, value);
                    }
                    Log.d(TAG, "showSingleFAQ - sectionPublishId : " + publishId);
                    HashMap<String, Object> configk = new HashMap<String, Object>();
                    configk.put("hs-custom-metadata", userData);
                    Support.showSingleFAQ(mContext, publishId, configk);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Treats the whole info object as custom metadata, as showConversation does, and still opens
     * the FAQ list if copying stops partway.
     */
    public void showFAQs(final JSONObject info) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> userData = new HashMap<String, Object>();
                try
                {
                    Iterator<?> keysItr = info.keys();
                    while(keysItr.hasNext()) {
                        String key = (String)keysItr.next();
                        Object value = info.get(key);
                        userData.put(key, value);

                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
                HashMap<String, Object> configk = new HashMap<String, Object>();
                configk.put("hs-custom-metadata", userData);
                Support.showFAQs(mContext, configk);

            }
        });
    }        

    public void showInbox()
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Campaigns.showInbox(mContext);
            }
        });
    }

    /**
     * Runs on the calling thread rather than being posted to the main thread like showInbox.
     */
    public int getCountOfUnreadMessages() {
        return Campaigns.getCountOfUnreadMessages();
    }

    /**
     * Param1 is the name and Param2 the email; if either is missing, the call is dropped after the
     * stack trace is printed.
     */
    public void setNameAndEmail(final JSONObject info)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String name = info.getString("Param1");
                    String email = info.getString("Param2");
                    Core.setNameAndEmail(name, email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void login(final JSONObject info)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String identifier = info.getString("Param1");
                    String name = info.getString("Param2");
                    String email = info.getString("Param3");
                     // The identifier and email go into the builder and the name is added
                     // separately, so the builder takes Param1 and Param3 and setName takes
                     // Param2.
                     HelpshiftUser user = new HelpshiftUser.Builder(identifier, email).setName(name).build();
                    Core.login(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Core.logout();
            }
        });        
    }

    /**
     * Takes the raw identifier string rather than a JSON object, unlike login.
     */
    public void setUserIdentifier(final String identifier) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Support.setUserIdentifier(identifier);
            }
        });  
    }

    public void registerDeviceToken(final String deviceToken)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Core.registerDeviceToken(mContext, deviceToken);
            }
        }); 
    }

    /**
     * The breadcrumb calls run directly on the caller's thread, not through runOnMainThread.
     */
    public void leaveBreadCrumb(String breadCrumb)
    {
        Support.leaveBreadCrumb(breadCrumb);
    }
    public void clearBreadCrumbs()
    {
        Support.clearBreadCrumbs();
    }


    /**
     * In synchronous mode the count comes straight from Support. In async mode the method returns
     * -1 at once and later delivers the count through AdsWrapper with result code 0; for example,
     * a count of 4 arrives as payload "4".
     */
    public int getNotificationCount(boolean isAsync) {
        int count = -1;
        if (!isAsync)
        {
            count = Support.getNotificationCount();
        } else {
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The receiving handler is created inside a main-looper post, so its
                        // no-argument constructor binds it to the main thread's looper even when
                        // this method is called from another thread.
                        Handler countHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                Bundle bundle = (Bundle) msg.obj;
                                // The count is read from the message's Bundle under "value"; if
                                // that key is absent, getInt yields 0.
                                int count = bundle.getInt("value");

                                AdsWrapper.onAdsResult(PluginHelpshift.this, 0, ""+count);                         
                            }
                        };

                        Support.getNotificationCount(countHandler, new Handler());
                    }
                });
        }
        return count;
    }


    /**
     * Copies every key of info into a Bundle as a string, then hands the Bundle to
     * Core.handlePush. A failed read stops the copy, but the partial bundle is still passed on.
     */
    public void handlePush(final JSONObject info)
    {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Log.d(TAG, "handlePush - notification : " + info);
                Iterator<?> keysItr = info.keys();
                try {               
                    while(keysItr.hasNext()) {
                        String key = (String)keysItr.next();
                        String value = info.getString(key);
                        bundle.putString(key, value);


                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }

                Core.handlePush(mContext, bundle);
            }
        });
    }

    /**
     * Runs on the caller's thread; the user's choice comes back later as result code 1.
     */
    public void showAlertToRateApp(String url)
    {
        AlertToRateAppListener actionListener = new AlertToRateAppListener() {
            @Override
            public void onAction(int action) {
                int msg = 0;
                // Remaps the listener's action to the reported value: 0 becomes 2 and 2 becomes 0,
                // while 1 and 3 stay the same. Any other action reports 0, because msg keeps its
                // initial value.
                switch(action)
                {
                    case 0:
                    msg = 2;
                    break;
                    case 1:
                    msg = 1;
                    break;
                    case 2:
                    msg = 0;
                    break;
                    case 3:
                    msg = 3;
                    break;
                    default:
                    break;
                }
                AdsWrapper.onAdsResult(PluginHelpshift.this, 1, ""+msg);
            }
        };
        Support.showAlertToRateApp(url, actionListener);
    }

    public boolean isConversationActive()
    {
        return Support.isConversationActive();
    }

    public void setSDKLanguage(final String locale)
    {

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {  
                Support.setSDKLanguage(locale);
            }
        }); 
    }

    /**
     * Each add*Property method reads the key from Param1 and the typed value from Param2. It
     * returns false both when Campaigns rejects the property and when the JSON read fails.
     */
    public boolean addStringProperty(final JSONObject info) {
        boolean result = false;
            try 
            {
                String key = info.getString("Param1");
                String value = info.getString("Param2");
                result = Campaigns.addProperty(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
    }

    public boolean addIntegerProperty(final JSONObject info) {
        boolean result = false;
            try 
            {
                String key = info.getString("Param1");
                int value = info.getInt("Param2");
                result = Campaigns.addProperty(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
    }
    public boolean addBooleanProperty(final JSONObject info) {
        boolean result = false;
            try 
            {
                String key = info.getString("Param1");
                boolean value = info.getBoolean("Param2");
                result = Campaigns.addProperty(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
    }

    /**
     * Param2 is taken as seconds since the epoch and scaled to milliseconds; for example,
     * 1500000000.25 becomes 1500000000250. The long cast drops any fraction below a millisecond.
     */
    public boolean addDateProperty(final JSONObject info) {
        boolean result = false;
        Log.d(TAG, "addProperty of date : " + info);
            try 
            {
                String key = info.getString("Param1");
                double value = info.getDouble("Param2");
                Date dateValue = new Date((long)(1000 * value));
                result = Campaigns.addProperty(key, dateValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;        
    }

    /**
     * Passes every top-level key of info to Campaigns as one map. The returned string array is
     * formatted by Arrays.toString, for example "[a, b]", or "null" if the SDK returns null.
     */
    public String addProperties(final JSONObject info) {
        Iterator<?> keysItr = info.keys();
        HashMap<String, Object> properties = new HashMap<String, Object>();
        try {               
            while(keysItr.hasNext()) {
                String key = (String)keysItr.next();
                Object value = info.get(key);
                properties.put(key, value);
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
        String [] result = Campaigns.addProperties(properties);
        return Arrays.toString(result);
    }

    /**
     * Each delegate callback below reports an SDK event with a fixed code: 5 new conversation, 9
     * user reply, 8 survey, 6 and 7 session begin and end, 2 conversation ended, 3 notification
     * count, 4 attachment.
     */
    @Override
    public void newConversationStarted(String newConversationMessage) {
        AdsWrapper.onAdsResult(this, 5, newConversationMessage);
    }

    @Override
    public void userRepliedToConversation(String newMessage) {
        AdsWrapper.onAdsResult(this, 9, newMessage);
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) 
    {
        // The rating and feedback are joined with a colon; for example, rating 5 with "great"
        // gives "5:great". Colons inside the feedback are not escaped.
        AdsWrapper.onAdsResult(this, 8, ""+rating+":"+feedback);
    }

    @Override
    public void sessionBegan() 
    {
        AdsWrapper.onAdsResult(this, 6, "");
    }

    @Override
    public void sessionEnded() 
    {
        AdsWrapper.onAdsResult(this, 7, "");
    }

    @Override
    public void conversationEnded() {
        AdsWrapper.onAdsResult(this, 2, "");
    }

    @Override
    public void didReceiveNotification(int newMessagesCount) {
        AdsWrapper.onAdsResult(this, 3, newMessagesCount+"");
    }

    @Override
    public void displayAttachmentFile(File file) {
        // Only the event is reported; the file itself is not passed on, and the payload is empty.
        AdsWrapper.onAdsResult(this, 4, "");
    }

    @Override
    public void authenticationFailed(HelpshiftUser helpshiftUser, AuthenticationFailureReason authenticationFailureReason) {
        // nothing todo
    }

    /**
     * The remaining InterfaceAds and PluginListener members do nothing. The version getters return
     * null and onActivityResult returns false.
     */
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void showAds(Hashtable<String, String> adsInfo, int pos) {
    }

    @Override
    public void hideAds(Hashtable<String, String> adsInfo) {
    }

    @Override
    public void queryPoints() {
    }

    @Override
    public void spendPoints(int points) {
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


}
