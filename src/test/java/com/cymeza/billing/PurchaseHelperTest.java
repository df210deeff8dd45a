/*
 * Drives PurchaseHelper through the same static calls Unity makes and checks the answers it sends
 * back, which land in UnityPlayer.messages as lines of the form "Store <method> <message>". Each
 * test begins in start(), which clears the static fields the plug-in keeps between calls, resets
 * PlayStoreControl and builds a fresh UnityMainActivity, so no client, config or loaded details
 * carry over. Work the plug-in posts to the main looper runs only when idle() is called, which is
 * why sent(), count() and callback() idle before they read. The usual order is Init, SetConfig,
 * Prepare, then LoadStore, and only then purchase, consume or acknowledge; tests that break this
 * order check the failure each call reports. Reconnect delays run on real time, so those tests
 * poll with Thread.sleep.
 */
package com.cymeza.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreControl;
import com.cymeza.unity_app.UnityMainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The store plug-in as Unity drives it, against the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    /**
     * The activity built in start(); the external link tests read the intents started from it.
     */
    private Activity activity;
    /**
     * Collects the JSON strings handed to the callbacks of the external content calls; callback()
     * reads the newest one.
     */
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void start() {
        // Destroy runs first so the previous test's client is shut down before the fields that
        // point to it are nulled.
        PurchaseHelper.Destroy();
        PurchaseHelper.Config = null;
        PurchaseHelper.ReceiverName = null;
        PurchaseHelper.InAppShortDetails = null;
        PurchaseHelper.SubscriptionsShortDetails = null;
        PurchaseHelper.InAppPurchases = null;
        PurchaseHelper.SubscriptionsPurchases = null;
        // The resume test expects the first OnResume to refresh purchases, so the flag starts
        // true.
        PurchaseHelper.canRequestPurchaseOnResume = true;
        InAppsClientLifecycle.ProductsIdentifiersArray = null;
        SubscriptionsListener.SubscriptionsSkuIdentifiersArray = null;
        // BillingClientLifecycle keeps its instance in a private static field; clearing it by
        // reflection keeps the last test's instance from being reused.
        ReflectionHelpers.setStaticField(BillingClientLifecycle.class, "INSTANCE", null);
        PlayStoreControl.reset();
        // The activity is set up before the plug-in is used, and the link tests later look for
        // started intents on it.
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        // Cleared last, so messages produced while the activity starts up count toward no test.
        UnityPlayer.messages.clear();
    }

    @After
    public void stop() {
        // A retry chain runs on real time, so switching linear reconnect off keeps it from logging
        // into the next test.
        if (PurchaseHelper.Debug != null) PurchaseHelper.Debug.enableLinearReconnect(false);
    }

    private static void idle() {
        // Robolectric's main looper holds posted work until idled, so answers posted there reach
        // UnityPlayer.messages only after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the last UnitySendMessage to the method, or null. */
    private static String sent(String method) {
        // Idling first counts answers still queued; find() alone sees only what was already
        // delivered, which the first test uses to show OnInitCompleteSuccess does not arrive
        // during Prepare.
        idle();
        return find(method);
    }

    private static String find(String method) {
        String found = null;
        // The list is read under its own lock because the retry tests poll it while messages can
        // be added from another thread.
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                // The trailing space keeps a method name from matching a longer one that starts
                // with it, and the last match wins; for "Store OnLog Billing Service Disconnected"
                // and OnLog the result is "Billing Service Disconnected".
                if (line.startsWith("Store " + method + " ")) found = line.substring(("Store " + method + " ").length());
            }
        }
        return found;
    }

    private static int count(String method) {
        // An empty message prefix counts every message sent to the method.
        return count(method, "");
    }

    private static int count(String method, String message) {
        idle();
        synchronized (UnityPlayer.messages) {
            // The message is matched as a prefix, so count("OnPurchaseFailed", "{\"c\":1") counts
            // failures whose JSON begins with that code.
            return (int) UnityPlayer.messages.stream().filter(line -> line.startsWith("Store " + method + " " + message)).count();
        }
    }

    private static void prepare(String config) {
        // Init sets the receiver name, "Store", which the helpers expect at the start of each
        // message line.
        PurchaseHelper.Init("Store");
        PurchaseHelper.SetConfig(config);
        PurchaseHelper.Prepare();
        // Idling lets the connection answer, so the plug-in is ready when this returns.
        idle();
    }

    private static void prepareAndLoad(String config) {
        prepare(config);
        // Both arguments are semicolon-separated id lists, in-app products first and subscriptions
        // second; the purchase tests buy from these four ids.
        PurchaseHelper.LoadStore("gems_100;gems_500", "vip_pass;vip_pass_plus");
        idle();
    }

    private String callback() {
        idle();
        // Throws when no callback has arrived, since the index is then -1.
        return callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void prepareConnectsAndQueriesPurchasesBeforeInitSucceeds() throws Exception {
        PurchaseHelper.Init("Store");
        // Init alone does not make purchases possible, and the check also reports an error with
        // code -1.
        assertFalse(PurchaseHelper.CanMakePurchases());
        assertEquals(-1, new JSONObject(sent("OnErrorOccurred")).getInt("c"));

        PurchaseHelper.SetConfig("{\"NativeDebugLogEnabled\":true}");
        PurchaseHelper.Prepare();
        assertNull("the connection answers later", find("OnInitCompleteSuccess"));

        // Once idled, success arrives with code 0 and an empty message.
        assertEquals("{\"c\":0,\"m\":\"\"}", sent("OnInitCompleteSuccess"));
        assertTrue(PurchaseHelper.CanMakePurchases());
    }

    @Test
    public void configFlagsTakeBooleansStringsAndNumbersAndBadJsonGivesDefaults() {
        // The string "TRUE" and the number 1 both read as true, and BillingFlow keeps the number
        // given.
        PurchaseHelper.SetConfig("{\"NativeDebugLogEnabled\":\"TRUE\",\"AutoServiceReconnectionEnabled\":1,\"BillingFlow\":2}");
        assertTrue(PurchaseHelper.Config.NativeDebugLogEnabled);
        assertTrue(PurchaseHelper.Config.AutoServiceReconnectionEnabled);
        assertEquals(2, PurchaseHelper.Config.BillingFlow);

        // The string "yes" and the number 0 both read as false.
        PurchaseHelper.SetConfig("{\"NativeDebugLogEnabled\":\"yes\",\"AutoServiceReconnectionEnabled\":0}");
        assertFalse(PurchaseHelper.Config.NativeDebugLogEnabled);
        assertFalse(PurchaseHelper.Config.AutoServiceReconnectionEnabled);

        // Unparsable JSON still leaves a Config, with BillingFlow at 0.
        PurchaseHelper.SetConfig("{not json");
        assertNotNull(PurchaseHelper.Config);
        assertEquals(0, PurchaseHelper.Config.BillingFlow);
    }

    @Test
    public void loadStoreGivesShortDetailsAndLogsUnknownIds() throws Exception {
        prepare("{\"NativeDebugLogEnabled\":true}");
        PurchaseHelper.LoadStore("gems_100;no_such_item", "vip_pass");

        // no_such_item has no details, yet the load succeeds once and the id is logged with its
        // type, inapp for the first list.
        assertEquals(1, count("OnInventoryLoadSuccess"));
        assertTrue(sent("OnLog").contains("product: no_such_item, type: inapp"));

        // Prices come in micros with their currency, so 990000 is 0.99 USD.
        JSONObject gems = new JSONObject(PurchaseHelper.InAppShortDetails[0].getJson());
        assertEquals("gems_100", gems.getString("productId"));
        assertEquals("990000", gems.getString("price_amount_micros"));
        assertEquals("USD", gems.getString("price_currency_code"));

        // Of the two offers, the one with an introductory phase is shown, its intro as discount.
        JSONObject vip = new JSONObject(PurchaseHelper.SubscriptionsShortDetails[0].getJson());
        assertEquals(2, vip.getInt("sub_count"));
        // The shown price is the full $4.99 phase and discountPrice the $0.99 intro phase.
        assertEquals("$4.99", vip.getString("price"));
        assertEquals("$0.99", vip.getString("discountPrice"));
        assertTrue(vip.getString("sub_data").contains("intro"));
    }

    @Test
    public void unknownIdsAreNotLoggedWhenNativeLogsAreOff() {
        prepare("{\"NativeDebugLogEnabled\":false}");
        PurchaseHelper.LoadStore("no_such_item", "vip_pass");

        assertEquals(1, count("OnInventoryLoadSuccess"));
        // With native logs off the unknown id is dropped silently: the load succeeds and no OnLog
        // is sent.
        assertNull(sent("OnLog"));
    }

    @Test
    public void storeCallsBeforePrepareReportTheirFailure() throws Exception {
        // Only Init runs, so each store call below finds no prepared client and reports its own
        // failure.
        PurchaseHelper.Init("Store");

        PurchaseHelper.LoadStore("gems_100", "vip_pass");
        // Loading fails with code 3.
        assertEquals(3, new JSONObject(sent("OnInventoryLoadFailed")).getInt("c"));

        PurchaseHelper.PurchaseItem("gems_100", "payload", "account");
        PurchaseHelper.PurchaseSubscription("vip_pass", "payload", "account", "");
        // The in-app and the subscription purchase each send one failure.
        assertEquals(2, count("OnPurchaseFailed"));

        PurchaseHelper.ConsumeItem("gems_100");
        // Consuming fails with code 3 as well.
        assertEquals(3, new JSONObject(sent("OnConsumeFailed")).getInt("c"));
    }

    @Test
    public void anUnpaidPurchaseFailsAsTheUserLeft() throws Exception {
        prepareAndLoad("{}");
        // PlayStoreControl.pay() was not called, so the launched flow ends unpaid.
        PurchaseHelper.PurchaseItem("gems_100", "payload", "account");

        // The purchase fails with code 1 and nothing is owned.
        assertEquals(1, new JSONObject(sent("OnPurchaseFailed")).getInt("c"));
        assertEquals(0, PlayStoreControl.owned("inapp"));
    }

    @Test
    public void aProductWithoutDetailsFailsAtOnce() throws Exception {
        prepareAndLoad("{}");
        PurchaseHelper.PurchaseItem("no_such_item", "payload", "account");

        JSONObject error = new JSONObject(sent("OnPurchaseFailed"));
        // An id with no loaded details fails with code 6, and the message names the id.
        assertEquals(6, error.getInt("c"));
        assertTrue(error.getString("m").contains("no_such_item"));
    }

    @Test
    public void aPaidPurchaseIsSentWithItsPrice() throws Exception {
        prepareAndLoad("{}");
        // Flows launched after pay() end paid; later tests buy twice after a single call.
        PlayStoreControl.pay();
        PurchaseHelper.PurchaseItem("gems_100", "profile-1", "account-1");

        JSONObject purchase = new JSONArray(sent("OnPurchasesSuccess")).getJSONObject(0);
        assertEquals("gems_100", new JSONObject(purchase.getString("p")).getJSONArray("productIds").getString(0));
        assertEquals(990000, purchase.getLong("a"));
        assertEquals("USD", purchase.getString("c"));
        assertEquals("account-1", purchase.getString("obfuscatedAccountId"));
        // A fresh purchase is not acknowledged yet.
        assertFalse(purchase.getBoolean("acknowledged"));
    }

    @Test
    public void subscriptionsAreBoughtAndReplaced() throws Exception {
        prepareAndLoad("{}");
        PlayStoreControl.pay();

        // An empty last argument replaces no subscription.
        PurchaseHelper.PurchaseSubscription("vip_pass", "profile", "account", "");
        assertEquals(1, count("OnPurchasesSuccess"));
        assertEquals("vip_pass", PlayStoreControl.ownedProduct("subs"));

        // Naming the old subscription replaces it, so exactly one stays owned and it is the new
        // one.
        PurchaseHelper.PurchaseSubscription("vip_pass_plus", "profile", "account", "vip_pass");
        assertEquals(2, count("OnPurchasesSuccess"));
        assertEquals(1, PlayStoreControl.owned("subs"));
        assertEquals("vip_pass_plus", PlayStoreControl.ownedProduct("subs"));

        // Without the purchase list at hand, the old token is fetched from the store first.
        PurchaseHelper.CleanPurchasesList();
        PurchaseHelper.PurchaseSubscription("vip_pass", "profile", "account", "vip_pass_plus");
        // The replacement still succeeds and swaps the product back.
        assertEquals(3, count("OnPurchasesSuccess"));
        assertEquals("vip_pass", PlayStoreControl.ownedProduct("subs"));
    }

    @Test
    public void replacingASubscriptionThatIsNotOwnedFails() throws Exception {
        prepareAndLoad("{}");
        PurchaseHelper.PurchaseSubscription("vip_pass_plus", "profile", "account", "vip_pass");

        // vip_pass is named for replacement but was never bought, so the purchase fails with 10001
        // and nothing is owned.
        JSONObject error = new JSONObject(sent("OnPurchaseFailed"));
        assertEquals(10001, error.getInt("c"));
        assertEquals(0, PlayStoreControl.owned("subs"));
    }

    @Test
    public void consumeAndAcknowledgeMatchOwnedPurchasesByProduct() throws Exception {
        prepareAndLoad("{}");
        PurchaseHelper.acknowledgePurchase("gems_500");
        // Nothing is owned yet, so acknowledging fails with code 6.
        assertEquals(6, new JSONObject(sent("OnAcknowledgeFailed")).getInt("c"));

        PlayStoreControl.pay();
        PurchaseHelper.PurchaseItem("gems_100", "profile", "account");
        PurchaseHelper.PurchaseItem("gems_500", "profile", "account");
        // Idles so both purchases are delivered before acknowledging.
        idle();

        PurchaseHelper.acknowledgePurchase("gems_500");
        // Success echoes the product id; an id with no owned purchase fails with a message naming
        // it.
        assertEquals("gems_500", sent("OnAcknowledgeSuccess"));
        PurchaseHelper.acknowledgePurchase("starter_pack");
        assertTrue(new JSONObject(sent("OnAcknowledgeFailed")).getString("m").contains("starter_pack"));

        PurchaseHelper.ConsumeItem("gems_100");
        assertEquals("gems_100", sent("OnConsumeSuccess"));
        // Consuming gems_100 removes only that purchase, so gems_500 is the one in-app purchase
        // left.
        assertEquals(1, PlayStoreControl.owned("inapp"));

        PurchaseHelper.ConsumeItem("starter_pack");
        assertTrue(new JSONObject(sent("OnConsumeFailed")).getString("m").contains("Cannot find purchase"));
    }

    @Test
    public void paymentsLoadAndOneResumeAfterALaunchedFlowIsSkipped() throws Exception {
        prepareAndLoad("{}");
        PurchaseHelper.LoadPayments();
        // LoadPayments sends one purchases update.
        assertEquals(1, count("OnPurchasesUpdateSuccess"));

        PurchaseHelper.OnResume();
        // A plain resume refreshes purchases too.
        assertEquals(2, count("OnPurchasesUpdateSuccess"));

        // Launching a flow arms a skip: the resume right after it sends nothing, and only the next
        // one refreshes, taking the count from 2 to 3.
        PurchaseHelper.PurchaseItem("gems_100", "profile", "account");
        PurchaseHelper.OnResume();
        assertEquals(2, count("OnPurchasesUpdateSuccess"));
        PurchaseHelper.OnResume();
        assertEquals(3, count("OnPurchasesUpdateSuccess"));
    }

    @Test
    public void externalContentLinksWithTheProgramEnabled() throws Exception {
        // BillingFlow 2 enables the external content link calls; with {} they report unavailable,
        // as the next test shows.
        prepare("{\"BillingFlow\":2}");

        PurchaseHelper.FetchCountryCode(callbacks::add);
        // The country code comes back with r true for a successful call.
        assertEquals("{\"r\":true,\"c\":\"US\"}", callback());

        PurchaseHelper.IsExternalContentLinkAvailable(callbacks::add);
        assertEquals("{\"r\":true,\"a\":true}", callback());

        PurchaseHelper.CreateExternalContentLinkReportingDetails(callbacks::add);
        // Each reporting-details call gives a new token t, so two calls differ.
        String first = new JSONObject(callback()).getString("t");
        PurchaseHelper.CreateExternalContentLinkReportingDetails(callbacks::add);
        assertNotEquals(first, new JSONObject(callback()).getString("t"));

        PurchaseHelper.LaunchExternalContentLink("https://shop.example.invalid/gems", callbacks::add);
        // The link opens as an ACTION_VIEW intent on the activity, and the callback reports r true
        // with c false.
        assertEquals("{\"r\":true,\"c\":false}", callback());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example.invalid/gems", opened.getDataString());
    }

    @Test
    public void externalContentLinksWithoutTheProgramOrBeforePrepare() throws Exception {
        PurchaseHelper.FetchCountryCode(callbacks::add);
        // Called before Init and Prepare, the calls answer through the callback with r false and
        // an error text instead of throwing.
        JSONObject error = new JSONObject(callback());
        assertFalse(error.getBoolean("r"));
        assertTrue(error.getString("e").contains("FetchCountryCode. Plugin is not inited!"));
        PurchaseHelper.LaunchExternalContentLink("https://shop.example.invalid", callbacks::add);
        assertTrue(new JSONObject(callback()).getString("e").contains("not inited"));

        prepare("{}");
        PurchaseHelper.IsExternalContentLinkAvailable(callbacks::add);
        // After Prepare with a default config, availability is false, reporting details fail and
        // launching returns c false without starting any activity.
        assertEquals("{\"r\":true,\"a\":false}", callback());
        PurchaseHelper.CreateExternalContentLinkReportingDetails(callbacks::add);
        assertFalse(new JSONObject(callback()).getBoolean("r"));
        PurchaseHelper.LaunchExternalContentLink("https://shop.example.invalid", callbacks::add);
        assertFalse(new JSONObject(callback()).getBoolean("c"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userChoiceReportsTheChosenAlternativeAndSwitchingFlowsRebuildsTheClient() throws Exception {
        prepareAndLoad("{\"BillingFlow\":1}");
        PurchaseHelper.PurchaseItem("gems_100", "profile", "account");

        // With BillingFlow 1 an in-app purchase sends OnUserChoiceResultReceived, with a token t
        // and the products in p, each id in i.
        JSONObject choice = new JSONObject(sent("OnUserChoiceResultReceived"));
        String token = choice.getString("t");
        assertFalse(token.isEmpty());
        assertEquals("gems_100", choice.getJSONArray("p").getJSONObject(0).getString("i"));

        // A subscription asks for the native flow: the client is rebuilt and the purchase parked
        // until it has reconnected and reloaded the details.
        PurchaseHelper.PurchaseSubscription("vip_pass", "profile", "account", "");
        // Without pay() the native flow ends with code 1.
        assertEquals(1, new JSONObject(sent("OnPurchaseFailed")).getInt("c"));

        PurchaseHelper.PurchaseItem("gems_500", "profile", "account");
        // The next in-app purchase goes through user choice again, with a token that differs from
        // the first.
        JSONObject second = new JSONObject(sent("OnUserChoiceResultReceived"));
        assertEquals("gems_500", second.getJSONArray("p").getJSONObject(0).getString("i"));
        assertNotEquals(token, second.getString("t"));
    }

    @Test
    public void aLostConnectionIsRetriedAndAPurchaseReconnectsFirst() throws Exception {
        // Retries are set 300 ms apart.
        prepareAndLoad("{\"NativeDebugLogEnabled\":true,\"ReconnectDelayInMs\":300,\"MaxReconnectDelayInMin\":1}");

        // A drop logs the disconnect and starts linear retry, whose first step reconnects without
        // waiting; the log names the delay before the next step.
        PlayStoreControl.dropConnection();
        idle();
        assertTrue(UnityPlayer.messages.contains("Store OnLog Billing Service Disconnected"));
        assertTrue(UnityPlayer.messages.contains("Store OnLog Billing. Start linear retry. Next reconnect after 300.0"));
        assertTrue("the first retry reconnects at once", PurchaseHelper.CanMakePurchases());

        // Dropped again while the next retry waits: the purchase reconnects, then goes on.
        PlayStoreControl.dropConnection();
        idle();
        // The second drop finds a retry already waiting, so no new chain starts and the skip is
        // logged.
        assertEquals("Billing. Skip linear retry", sent("OnLog"));
        PurchaseHelper.PurchaseItem("gems_100", "profile", "account");
        // The purchase reconnects on its own, launches and, with no payment, fails with code 1.
        assertEquals(1, new JSONObject(sent("OnPurchaseFailed")).getInt("c"));
        // The waiting retry fires on real time, so the loop sleeps up to 500 rounds of 10 ms, with
        // count() idling each round, until a second skip log appears.
        for (int i = 0; i < 500 && count("OnLog", "Billing. Skip linear retry") < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("the waiting retry finds the client ready", 2, count("OnLog", "Billing. Skip linear retry"));

        int initialised = count("OnInitCompleteSuccess");
        // Destroy drops the client, and a new Prepare connects again and sends exactly one more
        // OnInitCompleteSuccess.
        PurchaseHelper.Destroy();
        assertFalse(PurchaseHelper.CanMakePurchases());
        PurchaseHelper.Prepare();
        assertEquals(initialised + 1, count("OnInitCompleteSuccess"));
    }

    @Test
    public void aPurchaseQueuedBeforeTheFirstDetailsLoadIsStartedWhenTheyArrive() throws Exception {
        // With a 1000 ms delay, the retry after the second drop is still waiting while the calls
        // below run.
        prepare("{\"NativeDebugLogEnabled\":true,\"ReconnectDelayInMs\":1000,\"MaxReconnectDelayInMin\":1}");
        PlayStoreControl.dropConnection();
        idle();
        // Dropped again while the next retry waits, so only a purchase reconnects.
        PlayStoreControl.dropConnection();
        PurchaseHelper.LoadStore("gems_100", "vip_pass");
        // LoadStore does not reconnect, so it fails with code 6 and no details are loaded.
        assertEquals(6, new JSONObject(sent("OnInventoryLoadFailed")).getInt("c"));

        PurchaseHelper.PurchaseItem("gems_100", "profile", "account");
        // The purchase starts once it has reconnected and the details have arrived, then ends
        // unpaid.
        assertEquals("the user left the launched flow", 1, new JSONObject(sent("OnPurchaseFailed")).getInt("c"));

        // A third drop makes the subscription purchase reconnect as well, so two failures now
        // begin with code 1.
        PlayStoreControl.dropConnection();
        PurchaseHelper.PurchaseSubscription("vip_pass", "profile", "account", "");
        assertEquals(2, count("OnPurchaseFailed", "{\"c\":1"));
        // The waiting retry finds the client ready and ends its chain.
        for (int i = 0; i < 500 && count("OnLog", "Billing. Skip linear retry") < 3; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void debugLinearReconnectLogsAndReschedules() throws Exception {
        // A 30 ms base keeps the retry steps short enough to wait for.
        prepare("{\"NativeDebugLogEnabled\":true,\"ReconnectDelayInMs\":30,\"MaxReconnectDelayInMin\":1}");

        PurchaseHelper.Debug.startLinearReconnect();
        // A second start while a chain runs is refused and logged as a skip.
        PurchaseHelper.Debug.startLinearReconnect();
        assertEquals("BillingDebug. Skip linear retry", sent("OnLog"));
        // The delay grows by the base each step, 30 then 60, so the 60.0 log shows at least two
        // steps ran.
        for (int i = 0; i < 500 && !UnityPlayer.messages.contains("Store OnLog BillingDebug. Start linear retry. Next reconnect after 60.0"); i++) {
            Thread.sleep(10);
        }
        assertTrue(UnityPlayer.messages.contains("Store OnLog BillingDebug. Start linear retry. Next reconnect after 30.0"));
        assertTrue(UnityPlayer.messages.contains("Store OnLog BillingDebug. Start linear retry. Next reconnect after 60.0"));
        // Switching it off and sleeping 200 ms lets a step already scheduled run out before the
        // next test.
        PurchaseHelper.Debug.enableLinearReconnect(false);
        Thread.sleep(200);
    }
}
