/*
 * Single shared wrapper around the Play Billing client that connects, queries owned purchases and
 * product details, launches purchase flows and settles purchases. Client results pass through
 * verify, which waits for the BillingVerification to answer for every purchase and keeps the
 * accepted ones. handleOwned then consumes in-app products and acknowledges the rest, and
 * notifyListeners posts each event to the main thread for every registered listener.
 * startConnection must come first: its SKU sets choose which product types are queried and which
 * purchases are consumed, and a successful setup queries owned purchases by itself.
 */
package com.melraro.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the Play Billing client for the app. Every purchase goes through the BillingVerification
 * handed to getInstance, and only purchases whose signature it accepts reach the listeners.
 * Listeners are called on the main thread.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /** Hears the state of the billing client and the purchases that pass verification. */
    public interface BillingUpdatesListener {
        /**
         * Posted once for each successful startConnection, before the owned purchases are queried.
         */
        void onBillingClientSetupFinished();

        /** Purchases just made through launchPurchaseFlow. */
        void onBillingPurchasesCreated(List<Purchase> purchases);

        /** Every purchase the user owns now; an empty list means none. */
        void onBillingPurchasesUpdated(List<Purchase> purchases);

        /**
         * The argument is a BillingResponseCode; errorMessage gives its text.
         */
        void onBillingError(int result);

        /**
         * Posted after an in-app purchase is consumed, with the consumed token and the consume
         * response code.
         */
        void onBillingConsumeFinished(String token, int result);
    }

    /** Checks a purchase's signature and reports the answer to the result. */
    public interface BillingVerification {
        /**
         * Must call result once for every purchase, on any thread; verify hands nothing on until
         * all have answered.
         */
        void verifyValidSignature(Purchase purchase, BillingVerificationResult result);
    }

    public interface BillingVerificationResult {
        /**
         * The purchase given here, not the one first passed in, is the one verify keeps.
         */
        void onVerificationResult(Purchase purchase, boolean valid);
    }

    /** A product to look up: its type (BillingClient.ProductType) and id. */
    public static class QueryProduct {
        public final String productType;
        public final String productId;

        public QueryProduct(String productType, String productId) {
            this.productType = productType;
            this.productId = productId;
        }
    }

    /**
     * Receives the accepted purchases once verify has counted every answer.
     */
    private interface VerifiedPurchases {
        void onVerified(List<Purchase> purchases);
    }

    /**
     * volatile so that the double-checked lock in getInstance never sees a half-built instance.
     */
    private static volatile BillingManager instance;

    private final BillingClient billingClient;
    private final BillingVerification verification;
    /**
     * Every listener call is posted here, whatever thread the billing client answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or removed during a posted notification, since each
     * loop walks a snapshot. A listener added twice hears each event twice.
     */
    private final List<BillingUpdatesListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile because the billing callbacks write it and any thread may read it.
     */
    private volatile int billingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
    /**
     * Empty until startConnection; an empty set means that product type is not queried, and an
     * empty in-app set means nothing is consumed.
     */
    private Set<String> inappSkus = Collections.emptySet();
    private Set<String> subsSkus = Collections.emptySet();

    private BillingManager(Application application, BillingVerification verification) {
        this.verification = verification;
        // This manager is the purchase listener, so purchase flow results arrive in
        // onPurchasesUpdated; pending purchases are allowed, and handleOwned skips them until they
        // become PURCHASED.
        billingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /** The Application and verification of the first call are kept. */
    public static BillingManager getInstance(Application application, BillingVerification verification) {
        // Checked again inside the lock, so two racing first calls build only one manager.
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(application, verification);
                }
            }
        }
        return instance;
    }

    public void addUpdateListener(BillingUpdatesListener listener) {
        listeners.add(listener);
    }

    public void removeUpdateListener(BillingUpdatesListener listener) {
        listeners.remove(listener);
    }

    /** The answer of the last connection attempt; SERVICE_DISCONNECTED before any or after endConnection. */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    /**
     * Connects to Play Billing. The SKU sets name the product types to query purchases for: a type
     * with no SKUs is not queried. Once connected the owned purchases are queried; a failure is
     * passed on through onBillingError.
     */
    public void startConnection(Set<String> inappSkus, Set<String> subsSkus) {
        // The sets are copied, so later changes to the caller's sets have no effect; calling this
        // again replaces both.
        this.inappSkus = new HashSet<>(inappSkus);
        this.subsSkus = new HashSet<>(subsSkus);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int code = result.getResponseCode();
                billingClientResponseCode = code;
                Log.d(TAG, "onBillingSetupFinished " + code);
                // Listeners hear of the setup first, then the owned purchases are queried; any
                // other code is kept as the response code and reported as an error.
                if (code == BillingResponseCode.OK) {
                    notifyListeners(BillingUpdatesListener::onBillingClientSetupFinished);
                    queryPurchases();
                } else {
                    notifyError(code);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected");
                // Only records the state; nothing here reconnects.
                billingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    public void endConnection() {
        billingClient.endConnection();
        billingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
    }

    /** Queries the owned purchases and reports the verified ones through onBillingPurchasesUpdated. */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            int code = billingClientResponseCode;
            // OK is never reported as an error: a stale OK becomes SERVICE_DISCONNECTED, and any
            // other last code is passed on.
            notifyError(code == BillingResponseCode.OK ? BillingResponseCode.SERVICE_DISCONNECTED : code);
            return;
        }
        List<String> types = new ArrayList<>();
        // Subscriptions are queried before in-app products. With both SKU sets empty, the list is
        // empty and listeners get an empty owned list straight away.
        if (!subsSkus.isEmpty()) {
            types.add(BillingClient.ProductType.SUBS);
        }
        if (!inappSkus.isEmpty()) {
            types.add(BillingClient.ProductType.INAPP);
        }
        queryPurchases(types, 0, new ArrayList<>());
    }

    /**
     * Queries one product type per step and starts the next step from the previous callback, so
     * the queries run one after another into found. With types [SUBS, INAPP] it runs index 0, then
     * 1, and at 2 verifies everything gathered.
     */
    private void queryPurchases(List<String> types, int index, List<Purchase> found) {
        if (index == types.size()) {
            verify(found, verified -> {
                handleOwned(verified);
                notifyListeners(l -> l.onBillingPurchasesUpdated(verified));
            });
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(types.get(index)).build();
        billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            // A failed type ends the chain: the error is posted and no owned list is delivered,
            // not even for the types already fetched.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                Log.w(TAG, "queryPurchases " + types.get(index) + " failed: " + result.getResponseCode());
                notifyError(result.getResponseCode());
                return;
            }
            found.addAll(purchases);
            queryPurchases(types, index + 1, found);
        });
    }

    /**
     * Builds one query with all the products; the listener is handed straight to the client, not
     * posted through notifyListeners.
     */
    public void queryProductDetailsAsync(List<QueryProduct> products, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (QueryProduct product : products) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(product.productType)
                    .setProductId(product.productId)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build(), listener);
    }

    /**
     * Starts the purchase of the products, each with its first offer. With an old subscription
     * purchase of another product, the new one replaces it at once, with the time left credited.
     */
    public void launchPurchaseFlow(Activity activity, List<ProductDetails> productDetails, Purchase oldPurchase) {
        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
        List<String> productIds = new ArrayList<>();
        for (ProductDetails details : productDetails) {
            BillingFlowParams.ProductDetailsParams.Builder params =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // Products without subscription offers are sent with no offer token.
            if (offers != null && !offers.isEmpty()) {
                params.setOfferToken(offers.get(0).getOfferToken());
            }
            paramsList.add(params.build());
            productIds.add(details.getProductId());
        }
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList);
        // Replacement is set only when the new products do not cover all of the old purchase's
        // products: old [a] with new [b] replaces a, while old [a] with new [a] sends no update.
        if (oldPurchase != null && !productIds.containsAll(oldPurchase.getProducts())) {
            flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                    .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                    .build());
        }
        // OK only means the flow started; its outcome comes later through onPurchasesUpdated.
        int code = billingClient.launchBillingFlow(activity, flowParams.build()).getResponseCode();
        if (code != BillingResponseCode.OK) {
            notifyError(code);
        }
    }

    /** Purchases made through the purchase flow: the verified ones are created, then the owned list is refreshed. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingResponseCode.OK && purchases != null) {
            // The owned list is queried again after the created purchases are posted, so listeners
            // hear created before updated.
            verify(purchases, verified -> {
                handleOwned(verified);
                notifyListeners(l -> l.onBillingPurchasesCreated(verified));
                queryPurchases();
            });
        } else if (code == BillingResponseCode.USER_CANCELED) {
            // A user cancel is only logged; listeners hear nothing.
            Log.i(TAG, "purchase canceled by the user");
        } else {
            notifyError(code);
        }
    }

    /** Acknowledges new subscriptions and consumes in-app purchases, which are consumable. */
    private void handleOwned(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and other non-PURCHASED states are left alone; a later query passes them
            // through here again.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // A purchase with any product in the in-app set is consumed, even if it holds other
            // products too. Everything else is acknowledged if it is not yet, and the acknowledge
            // result is only logged.
            if (!Collections.disjoint(purchase.getProducts(), inappSkus)) {
                String token = purchase.getPurchaseToken();
                // The consume result, success or not, is posted to listeners with the token the
                // client returns.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                        (consumeResult, consumedToken) ->
                                notifyListeners(l -> l.onBillingConsumeFinished(consumedToken, consumeResult.getResponseCode())));
            } else if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        ackResult -> Log.d(TAG, "acknowledgePurchase " + ackResult.getResponseCode()));
            }
        }
    }

    /** Hands on the purchases that the verification accepts, once it has answered for each. */
    private void verify(List<Purchase> purchases, VerifiedPurchases done) {
        // An empty list answers at once, since no verification callback would ever count down.
        if (purchases.isEmpty()) {
            done.onVerified(Collections.emptyList());
            return;
        }
        List<Purchase> valid = new ArrayList<>();
        // A one-element array lets the lambdas count down a shared total, and the lock on valid
        // keeps the count and the list consistent when answers come on different threads. With
        // three purchases answered true, false and true, done runs once, after the third answer,
        // with two purchases.
        int[] remaining = {purchases.size()};
        for (Purchase purchase : purchases) {
            verification.verifyValidSignature(purchase, (checked, isValid) -> {
                synchronized (valid) {
                    if (isValid) {
                        valid.add(checked);
                    } else {
                        Log.w(TAG, "purchase refused, bad signature: " + checked.getOrderId());
                    }
                    if (--remaining[0] == 0) {
                        // Hands on a copy, so done's list is independent of valid.
                        done.onVerified(new ArrayList<>(valid));
                    }
                }
            });
        }
    }

    private void notifyError(int code) {
        // Every error is logged with its text before it is posted.
        Log.w(TAG, "billing error " + code + ": " + errorMessage(code));
        notifyListeners(l -> l.onBillingError(code));
    }

    private interface Notification {
        void send(BillingUpdatesListener listener);
    }

    private void notifyListeners(Notification notification) {
        // Posted even from the main thread, so listeners always hear events in a later message, in
        // the order they were posted.
        mainHandler.post(() -> {
            for (BillingUpdatesListener listener : listeners) {
                notification.send(listener);
            }
        });
    }

    /** A short English description of a BillingClient.BillingResponseCode. */
    public static String errorMessage(int code) {
        // ERROR and any code not listed fall to the default, which includes the number in the
        // text.
        switch (code) {
            case BillingResponseCode.OK:
                return "Success";
            case BillingResponseCode.SERVICE_TIMEOUT:
                return "The request timed out before Google Play responded";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "This feature is not supported by the Play Store on this device";
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "The app is not connected to the Play Store service";
            case BillingResponseCode.USER_CANCELED:
                return "The purchase was canceled";
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return "The network connection is down";
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing is not available on this device";
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "The product is not available for purchase";
            case BillingResponseCode.DEVELOPER_ERROR:
                return "The purchase request was invalid";
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return "The item is already owned";
            case BillingResponseCode.ITEM_NOT_OWNED:
                return "The item is not owned";
            case BillingResponseCode.ERROR:
            default:
                return "A billing error occurred (" + code + ")";
        }
    }
}
