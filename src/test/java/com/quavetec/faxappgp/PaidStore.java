/*
 * Replaces a screen's Google Play Billing client so that a test can buy something. replace finds
 * the screen's private billingClient field by reflection and swaps in a PaidStore that keeps the
 * purchase listener found inside the old client. Setup succeeds at once, every SKU query returns
 * priced details, and launchBillingFlow reports one unacknowledged purchase to that listener
 * before it returns. The screen's purchase handling therefore runs inside the same call.
 */
package com.quavetec.faxappgp;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test code only: a store that sells every product it is asked for and takes every payment, so
 * that a test can drive what the app does after a purchase. It answers the purchase listener of
 * the real billing client that it replaces on a screen.
 */
public class PaidStore extends BillingClient {
    /**
     * One OK result is shared by every answer that reports success.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    /**
     * The listener taken from the replaced client; if none was found it is null, and
     * launchBillingFlow then throws IllegalStateException.
     */
    private final PurchasesUpdatedListener listener;
    /**
     * Every purchase carries this token, so a test can match what the screen later acknowledges.
     */
    public final String purchaseToken;

    private PaidStore(PurchasesUpdatedListener listener, String purchaseToken) {
        this.listener = listener;
        this.purchaseToken = purchaseToken;
    }

    /** Puts a paid store in place of the screen's billing client and returns it. */
    public static PaidStore replace(Activity screen, String purchaseToken) throws Exception {
        // getDeclaredField looks only at the screen's own class, so a billingClient field declared
        // in a superclass gives NoSuchFieldException.
        Field field = screen.getClass().getDeclaredField("billingClient");
        field.setAccessible(true);
        // The old client is searched up to three nested levels deep for its purchase listener.
        PaidStore store = new PaidStore(find(field.get(screen), 3), purchaseToken);
        field.set(screen, store);
        return store;
    }

    private static PurchasesUpdatedListener find(Object object, int depth) throws IllegalAccessException {
        // Checks the declared fields of the class and each superclass; it returns the first
        // listener value found, and otherwise goes into values from com.android.billingclient
        // while depth stays above zero, returning null if none is found.
        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value instanceof PurchasesUpdatedListener) {
                    return (PurchasesUpdatedListener) value;
                }
                if (value != null && depth > 0 && value.getClass().getName().startsWith("com.android.billingclient")) {
                    PurchasesUpdatedListener found = find(value, depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    static SkuDetails sku(String id, String price) {
        try {
            // The JSON gives a subscription with the id as title, an empty description, USD and a
            // fixed amount of 1 micro whatever the price text says.
            return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price
                    + "\",\"price_amount_micros\":1,\"price_currency_code\":\"USD\",\"title\":\"" + id + "\",\"description\":\"\"}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String id : params.getSkusList()) {
            // Prices go by position: the first id gets "$3.99" (size 0 + 3), the second "$4.99"; a
            // repeated id gets another entry.
            details.add(sku(id, "$" + (details.size() + 3) + ".99"));
        }
        responseListener.onSkuDetailsResponse(OK, details);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            // The SKU comes from the first entry in the params' list.
            String sku = params.zzj().get(0).getSku();
            // purchaseState 0 and acknowledged false describe a purchase the app has not yet
            // acknowledged.
            Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken
                    + "\",\"purchaseTime\":1,\"purchaseState\":0,\"acknowledged\":false}", "signature");
            // The purchase is reported to the listener on the calling thread, before OK is
            // returned.
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Every acknowledgement succeeds at once, whatever the token.
        responseListener.onAcknowledgePurchaseResponse(OK);
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // No earlier purchases are ever reported.
        return new Purchase.PurchasesResult(OK, new ArrayList<>());
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes at once on the calling thread, so the screen can query SKUs right away.
        stateListener.onBillingSetupFinished(OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
    }

    @Override
    public void endConnection() {
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
    }
}
