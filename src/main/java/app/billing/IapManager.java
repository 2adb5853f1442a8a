/*
 * Runs Google Play in-app billing for two products. initBilling must be called first because it
 * creates the client that every other method uses; the connection is then started on a shared
 * background executor. A successful setup marks the manager connected and queries product details,
 * which are cached by id for launchPurchase, and then owned in-app purchases. Purchases from that
 * query or from purchase updates go through handlePurchases, which checks each signature against
 * an RSA public key, then acknowledges or consumes the purchase, updates the stored purchased flag
 * and notifies the listener. The verified data and signature are kept in preferences so they can
 * be rechecked later.
 */
package app.billing;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorvevo.edgenotification.R;

import collect.FrozenList;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notification.NotificationPrefs;

/**
 * Handles in-app purchases through Google Play Billing.
 */
public class IapManager implements BillingClientStateListener, ConsumeResponseListener {

    /**
     * Decodes the Base64 text into X.509 key bytes and builds an RSA public key; this runs on
     * every verification, so any failure here makes verifySignature return false through its
     * catch.
     */
    private PublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String encodedPublicKey =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqPjb/jcPn/0MxvhyGXOIz9//ji7GXW0biBGWNHhuMgZ8BbSQfPg7908mq9Ob66YK/cbqVCRZDqeM/srftzPHL0OlI3jOu8QQoVyBe81tuMmt5Vlun4zgCahOr2ysjfTkaLPfLJlHkdC5H6rZoesDC99ECs2Z2OuqYDAUn1sv0X8Zj8vCpLu4LmitZE+gDbg9mSCDZB6QfI1ABbilk9LtzSa0lcGpS/d2SA4l3P9VxBhYFU61NDMAJ4Rh7Vna9Uc34o70nInIHV/86z3v87hE2NRS2U8qDer2kORGrNIYtixFlBxWva84eS4y3CRVKySmgdaPy444OZbEkzMaF4z2sQIDAQAB";
        byte[] decode = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(decode));
    }

    /**
     * Order matters: updatePurchaseFlags treats index 0 as the one-time item and index 1 as the
     * donation.
     */
    private static final List<String> productIds =
            Collections.unmodifiableList(new ArrayList<String>() {{
                add("galaxy_notification_premium");
                add("galaxy_notification_support1");
            }});
    /**
     * Same ids in the same order; launchPurchase indexes into this list, so its index argument
     * must be 0 or 1.
     */
    private static final List<String> skuIds =
            Collections.unmodifiableList(new ArrayList<String>() {{
                add(productIds.get(0));
                add(productIds.get(1));
            }});
    // Tracks remote billing service state. handlePurchases() short-circuits
    // when false so purchase events arriving before service init are dropped.
    private boolean isConnected = false;
    private final AppCompatActivity activity;
    private final PurchaseListener listener;
    private final NotificationPrefs preferences;
    /**
     * updatePurchaseFlags sets one of these three and clears the other two; a purchase with no
     * product ids leaves them unchanged, so the previous purchase's kind carries over.
     */
    private boolean hasDonatePurchase;
    private boolean hasOnetimePurchase;
    private boolean hasSubscription;

    public IapManager(AppCompatActivity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;

        preferences = NotificationPrefs.getInstance(this.activity);
    }

    // Private vars for IAP
    private BillingClient billingClient;
    // Details of the products on sale, by product id.
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();

    /**
     * Connect the purchase
     */
    public void initBilling() {
        // The client is built here; connecting happens on a background thread.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().b().a())
                .setListener(this::onPurchasesUpdated)
                .a();
        // reconnectIfNeeded reads billingClient, which is why the client is assigned before this
        // task is submitted.
        ExecutorHolder.instance.getExecutor().submit(this::reconnectIfNeeded);
    }

    private void reconnectIfNeeded() {
        // When c() returns true nothing happens, so no setup callback follows and isConnected
        // keeps its current value.
        if (!billingClient.c()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // isConnected must be set before the queries, because queryProductDetails starts a new
        // connection instead of querying while it is false.
        if (result.c() == BillingClient.BillingResponseCode.OK) {
            isConnected = true;
            queryProductDetails();
            queryInAppPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        isConnected = false;
        // A purchase verified and stored earlier still counts while disconnected.
        String gpData = preferences.getGpData();
        String gpSign = preferences.getGpSign();

        // Empty stored strings stop the check before verifySignature, which would otherwise write
        // the same values back to preferences; with valid data the listener is told false, and
        // otherwise it is not called.
        if (!gpData.isEmpty() && !gpSign.isEmpty()
                && verifySignature(gpData, gpSign)) {
            notifyListener(false);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult result, String s) {
        // Nothing to do once a donation has been consumed.
    }

    private void onAcknowledged(BillingResult result) {
        // 0 is BillingResponseCode.OK, the same value compared by name elsewhere.
        if (result.c() == 0) {
            // If purchase is acknowledged, just turn isProVersion into true.

            if (activity != null) {
                // runOnUiThread makes the toast appear on the UI thread whichever thread delivers
                // this callback.
                activity.runOnUiThread(this::showDonateThanks);
            }

            // We need to set is Pro Version
            preferences.setPurchased(true);
            notifyListener(true);

        }
    }

    private void showDonateThanks() {
        Toast.makeText(this.activity, this.activity.getText(R.string.donate_done), Toast.LENGTH_LONG).show();
    }

    // callback when new purchases detected.
    private void onPurchasesUpdated(BillingResult result,
                                    List<Purchase> purchases) {
        // Any non-OK result, such as a user cancellation, and a null list are ignored here.
        if (result.c() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    private void updatePurchaseFlags(Purchase purchase) {
        ArrayList<String> skus = purchase.e();
        // With no product ids, all three flags keep their previous values.
        if (skus.isEmpty()) return;

        // The ids are checked in order, so a purchase that lists both ids counts as the one-time
        // item.
        if (skus.contains(productIds.get(0))) {
            hasOnetimePurchase = true;
            hasDonatePurchase = false;
            hasSubscription = false;
            Log.e("IAPManager", "This is OnetimeItem ");
        } else if (skus.contains(productIds.get(1))) {
            hasDonatePurchase = true;
            hasOnetimePurchase = false;
            hasSubscription = false;
            Log.e("IAPManager", "This is DonateItem ");
        } else if (skus.contains(productIds.get(2))) {
            hasSubscription = true;
            hasDonatePurchase = false;
            hasOnetimePurchase = false;
            Log.e("IAPManager", "This is isSubcriptionItem ");
        }
    }

    // Checks the signature of a purchase, then acknowledges one-time items and
    // subscriptions or consumes donations that are not acknowledged yet.
    // Handling stops after the first purchase of a known product.
    private void handlePurchases(List<Purchase> purchases) {
        // If billing is not connected, reconnect instead
        if (!isConnected) {
            // The list is discarded here; after a successful setup, queryInAppPurchases fetches
            // owned purchases again.
            billingClient.startConnection(this);
            return;
        }

        // An empty list can come from onPurchasesUpdated; onQueriedPurchases handles an empty
        // result itself and never passes one here.
        if (purchases.isEmpty()) {
            // Fall back to the purchase data stored by an earlier verification.
            String gpData = preferences.getGpData();
            String gpSign = preferences.getGpSign();

            if (!gpData.isEmpty() && !gpSign.isEmpty()
                    && verifySignature(gpData, gpSign)) {
                // Here the listener is told before the flag is stored, which is the reverse of the
                // order in onAcknowledged.
                notifyListener(true);
                preferences.setPurchased(true);
            } else {
                // No purchases found
                preferences.setPurchased(false);
            }
        } else {

            // Handle purchased items.
            for (int i = 0; i < purchases.size(); i++) {
                try {
                    Purchase purchase = purchases.get(i);
                    if (purchase != null) {
                        int state = purchase.b();
                        String purToken = purchase.c();
                        boolean isPurchaseAcknowledged = purchase.f();

                        // The flags now describe this purchase's product, or the last recognized
                        // product if this purchase lists no ids.
                        updatePurchaseFlags(purchase);

                        // Donations and one-time items enter this branch in any purchase state;
                        // subscriptions must be PURCHASED.
                        if (hasDonatePurchase || hasOnetimePurchase ||
                                (hasSubscription && state == Purchase.PurchaseState.PURCHASED)) {
                            // verifySignature also saves this purchase's data and signature to
                            // preferences. A failed check shows a retry toast and ends handling of
                            // the whole list.
                            if (!verifySignature(purchase.a(), purchase.d())) {
                                Toast.makeText(
                                        activity,
                                        activity.getText(R.string.try_again),
                                        Toast.LENGTH_LONG
                                ).show();
                                return;
                            }

                            if (!isPurchaseAcknowledged) {

                                if (hasOnetimePurchase || hasSubscription) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.c())
                                                    .build();

                                    // The purchased flag and listener are updated only in
                                    // onAcknowledged, after Play confirms the acknowledgement.
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this::onAcknowledged);

                                } else if (hasDonatePurchase) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purToken)
                                                    .build();

                                    // Consuming lets the donation be bought again.
                                    // onConsumeResponse ignores the outcome, so the thanks toast
                                    // below appears whether or not consumption succeeds.
                                    billingClient.consumeAsync(consumeParams, this);

                                    Toast.makeText(
                                            activity,
                                            activity.getText(R.string.donate_done),
                                            Toast.LENGTH_LONG
                                    ).show();

                                }
                            } else if (!preferences.isEnabled()) {
                                // An already acknowledged one-time item or subscription is
                                // recorded only while isEnabled() is false, and the listener is
                                // not notified on this path.
                                if (hasOnetimePurchase || hasSubscription) {
                                    preferences.setPurchased(true);
                                }
                            }
                            return;
                        } else if (state == Purchase.PurchaseState.PENDING) {
                            // Pending donations and one-time items take the branch above, so this
                            // toast shows only for other pending purchases; the loop then
                            // continues with the next entry.
                            Toast.makeText(
                                    activity,
                                    activity.getText(R.string.pending_purchase),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                } catch (Exception e) {
                    // An exception in one entry is logged and shown as a retry toast, and the loop
                    // continues with the next entry.
                    Log.e(
                            "IAPManager",
                            "IAPManager handlePurchase Exception " + e.getMessage() + " " + e.getCause()
                    );
                    Toast.makeText(
                            activity,
                            activity.getText(R.string.try_again),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

    private void onProductDetailsResponse(
            BillingResult result,
            QueryProductDetailsResult skuDetails
    ) {
        // A non-OK response leaves the cache unchanged; a later OK response replaces entries that
        // share the same c() key.
        int responseCode = result.c();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            List<ProductDetails> skuDetailsList = skuDetails.a();
            if (!skuDetailsList.isEmpty()) {
                for (ProductDetails skuDetail : skuDetailsList) {
                    productDetailsById.put(skuDetail.c(), skuDetail);
                }
            }
        }
    }

    // If something changes on IAP, it will trigger here.

    private void notifyListener(boolean isPurchase) {
        // A null listener is allowed, and notifications are then dropped.
        if (listener != null) {
            listener.onPurchaseStateChanged(isPurchase);
        }
    }

    // Queries the details of every product on sale.
    private void queryProductDetails() {
        // If billing is not connected, reconnect instead
        if (!isConnected) {
            billingClient.startConnection(this);
            return;
        }

        // One Product entry is built per skuIds element, in list order, and each is requested as
        // an in-app product.
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String skuId : skuIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType("inapp")
                    .build());
        }
        FrozenList query = FrozenList.copyOf(productList);
        QueryProductDetailsParams p =
                QueryProductDetailsParams.newBuilder().setProductList(query).build();
        // The results go to onProductDetailsResponse, which fills the cache that launchPurchase
        // reads.
        billingClient.queryProductDetailsAsync(p, this::onProductDetailsResponse);
    }

    private void queryInAppPurchases() {
        // Only the in-app product type is queried, and the results go to onQueriedPurchases.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                (result, purchases) -> onQueriedPurchases(result, purchases)
        );
    }

    private void onQueriedPurchases(
            BillingResult result,
            List<Purchase> purchases
    ) {
        // The response code is not read. An empty list clears the flag directly, without the
        // stored-signature fallback that handlePurchases uses.
        if (purchases.size() > 0) {
            handlePurchases(purchases);
        } else {
            // No in-app purchases were returned.
            preferences.setPurchased(false);
        }
    }

    public void launchPurchase(int index) {
        // While disconnected no purchase flow is launched; a connection attempt starts instead,
        // and the caller must call again.
        if (!isConnected) {
            billingClient.startConnection(this);
            return;
        }

        // With an empty cache nothing happens; details are cached only after a successful setup
        // and query.
        if (!productDetailsById.isEmpty()) {

            // The index selects by skuIds order; for example, 1 picks the product that
            // updatePurchaseFlags treats as a donation.
            ProductDetails productDetails = productDetailsById.get(skuIds.get(index));

            BillingFlowParams.ProductDetailsParams.Builder productBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails);

            // When e() has entries, the first entry's token is used unless it is empty; otherwise
            // the flow is built without an offer token.
            if (productDetails.e() != null
                    && !productDetails.e().isEmpty()) {
                String offerToken = productDetails.e().get(0).a();
                if (!offerToken.isEmpty()) {
                    productBuilder.setOfferToken(offerToken);
                }
            }

            FrozenList productList =
                    FrozenList.of(productBuilder.build());

            BillingFlowParams flowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productList)
                            .build();

            // The outcome comes back through onPurchasesUpdated, which initBilling registered as
            // the purchases listener.
            billingClient.launchBillingFlow(activity, flowParams);

        }
    }

    // Stores the purchase data and signature, then checks the signature
    // against the app's public key.
    private boolean verifySignature(String gpData, String gpSign) {
        // Both strings are saved before the check, whether or not they verify, so a failing pair
        // overwrites earlier stored data.
        preferences.setGpData(gpData);
        preferences.setGpSign(gpSign);
        try {
            PublicKey publicKey = loadPublicKey();
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, and the
            // signature text is Base64-decoded before verification.
            signatureAlgorithm.update(gpData.getBytes());
            if (signatureAlgorithm.verify(Base64.decode(gpSign, Base64.DEFAULT))) {
                return true;
            } else {
                Log.e(
                        "IAPManager",
                        "IAPManager signature is wrong " + gpSign
                );
                return false;
            }
        } catch (Exception ex) {
            // Any failure, such as malformed Base64 or a key error, is logged and treated as not
            // verified.
            Log.e("IAPManager", "IAPManager verifyValidSignature Exception " + ex.getMessage() + " " + ex.getCause());
            return false;
        }
    }

}
