/*
 * Wraps the Play Billing client. It connects once, caches the store's product details and the
 * user's purchases in Settings, and launches purchase flows. A purchase arriving in
 * onPurchasesUpdated is acknowledged, the purchase cache is refreshed in the acknowledgement
 * callback, and each bought pack is downloaded. The downloader then calls processFinish, which
 * shows a toast. The client and the instance are static, so callers share one connection.
 */
package com.mitarix.jigsawone;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitarix.jigsawone.engine.FileManager;
import com.mitarix.jigsawone.engine.PurchasedPackFileDownloader;

import java.util.List;

// Part of the IAB implementation. Manages most purchase things.
// More specifically, this is where all the interesting purchase
// stuff gets done.
public class StoreManager implements PurchasesUpdatedListener, PurchasedPackFileDownloader.IPurchasedPackFileDownloaderResponse {

    /**
     * Null until a StoreManager is constructed; after that it is true only while the cached
     * purchases hold a purchased daily-puzzle product.
     */
    public static Boolean DailyPuzzlesEnabled;
    /**
     * Shared by all instances; its purchase listener is the instance that built it, so
     * onPurchasesUpdated runs on that instance and uses its activity.
     */
    private static BillingClient billingClient;
    private static StoreManager _storeManager;
    private Activity _activity;

    /**
     * Lazily creates one shared instance; later calls ignore the activity passed in and keep the
     * first one for pack lookups and toasts.
     */
    public static StoreManager getStoreManagerInstance(Activity activity) {
        if(_storeManager == null){
            _storeManager = new StoreManager(activity);
        }

        return _storeManager;
    }

    public StoreManager(Activity activity){
        _activity = activity;

        // A client is built when none exists or when the store list was never loaded, so a later
        // construction can retry the store query.
        if(billingClient == null || Settings.StoreListInformation == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            // Start the connection; reconnect whenever it drops.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Both refreshes need a connected client, so they run only after setup
                    // succeeds; refreshStoreList answers asynchronously, while refreshPurchases
                    // reads at once.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        try {
                            refreshStoreList();
                            refreshPurchases();
                        }
                        catch (Exception ex) {
                            Log.e("StoreManager", "Failed to load store list");
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Retries with the same listener, so a successful reconnect reloads the store
                    // list and the purchases.
                    billingClient.startConnection(this);
                }
            });
        }

        // Setup is asynchronous, so this reads whatever purchases are already cached and is false
        // while none are.
        DailyPuzzlesEnabled = isPurchased(Constants.AllDailyPuzzlesKey);
    }

    // Refreshes the cache of purchases.
    public void refreshPurchases(){

        try {
                // Reads the purchases the billing library holds for in-app products; a null result
                // leaves the previous cache and flag untouched, and any exception is swallowed.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult != null) {
                    Settings.Purchases = purchasesResult.getPurchasesList();
                    DailyPuzzlesEnabled = isPurchased(Constants.AllDailyPuzzlesKey);
                }
        }
        catch (Exception ignored){}
    }

    // Checks if a given sku is already purchased.
    public boolean isPurchased(String sku){

        // Any failure while reading the cache counts as not purchased.
        try {
            if (Settings.Purchases != null) {

                for (Purchase purchase : Settings.Purchases) {
                    List<String> skus = purchase.getSkus();

                    // Pending or other non-purchased states do not count, so a product still
                    // awaiting payment reports false.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && skus.contains(sku)) {
                        return true;
                    }
                }
            }
        }
        catch (Exception ignored){}

        return false;
    }

    // Pulls the remote list and refreshes the cache.
    public void refreshStoreList(){
        // The product ids to query come from the locally known puzzle packs.
        List<String> skuList = FileManager.getStorePuzzleKeys(_activity);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // Stored regardless of the response code, so a failed query can leave the
                        // list null and makePurchase then finds nothing.
                        Settings.StoreListInformation = skuDetailsList;
                        Log.i("StoreManager", "Store List refreshed.");
                    }
                }
        );
    }

    // Called by the PurchasesUpdateListener when a purchase is completed.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // Only process if purchases was a list.
        if(purchases != null &&  billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                // Pending purchases are handled once they reach the purchased state.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // refreshPurchases runs only once the acknowledgement answers, so until then
                // isPurchased may still report the old state.
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        refreshPurchases();
                        Log.i("StoreManager", "Purchase acknowledged");
                    }
                };

                // Let the service know the purchase is complete.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                // Go get all the files that were just purchased; a SKU with no store pack, such as
                // the daily puzzles, has none.
                for(String sku: purchase.getSkus()) {
                    // Each product id is looked up as a pack; the download runs as an async task
                    // and reports back through processFinish.
                    PuzzlePackInformation packInfo = FileManager.getPuzzlePackInformation(_activity, sku);
                    if(packInfo != null) {
                        new PurchasedPackFileDownloader(_activity, this).execute(packInfo);
                    }
                }
            }
        }
    }

    // Attempt to locate the sku details from the local cache
    // and start the purchase; returns 1 if the sku is not found.
    public int makePurchase(Activity activity, String sku) {
        // Stays 1 unless a matching cached product is found; then the billing flow's response code
        // is returned, such as 0 when the flow launched.
        int result = 1;

        // Try the local cache first.
        if(Settings.StoreListInformation != null) {
            for (SkuDetails skuDetails : Settings.StoreListInformation) {

                String aSku = skuDetails.getSku();
                if (sku.equals(aSku)) {
                    result = makePurchase(activity, skuDetails);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Opens the store's purchase screen over the given activity and returns the response code at
     * once; the purchase outcome arrives later in onPurchasesUpdated.
     */
    public int makePurchase(Activity activity, SkuDetails skuDetails){
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);

        return result.getResponseCode();
    }

    @Override
    public void processFinish(Boolean result) {
        // Called by the pack downloader when it finishes, with whether the download succeeded.
        ToastCompletion(_activity, result);
    }

    // Used to notify the user when a paid puzzle completed downloading.
    public static void ToastCompletion(Context context, Boolean isCompleted) {
        if (context != null) {
            Toast t = Toast.makeText(context, R.string.download_successful, Toast.LENGTH_SHORT);

            // The toast starts with the success text and switches to the failure text unless the
            // download reported true.
            if (isCompleted != true) {
                t.setText(R.string.download_failed);
            }

            t.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            t.show();
        }
    }
}
