/*
 * Stand-in for the Play Store's in-app billing service interface (IInAppBillingService.aidl, API 3),
 * with the members the project calls. Stub.asInterface answers from PlayStoreStandIn in-process:
 * products and prices come from its list, and a purchase ends as cancelled by the user unless a
 * test set it paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service side: a binder answering from PlayStoreStandIn. */
    class Stub extends Binder implements IInAppBillingService {
        private static final int OK = 0;
        private static final int USER_CANCELED = 1;
        private static final int ITEM_UNAVAILABLE = 4;
        private static final int DEVELOPER_ERROR = 5;
        private static final int ITEM_ALREADY_OWNED = 7;
        private static final int ITEM_NOT_OWNED = 8;

        private final Context context;

        public Stub(Context context) {
            this.context = context.getApplicationContext();
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && (PlayStoreStandIn.INAPP.equals(type) || PlayStoreStandIn.SUBS.equals(type))
                    ? OK : DEVELOPER_ERROR;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (PlayStoreStandIn.Product product
                    : PlayStoreStandIn.getProducts(type, skusBundle.getStringArrayList("ITEM_ID_LIST"))) {
                details.add(product.toJson());
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        /**
         * Unpaid: answers USER_CANCELED. Paid: a buy intent whose result carries the signed purchase.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            PlayStoreStandIn.Product product = PlayStoreStandIn.getProduct(sku);
            if (product == null || !product.type.equals(type)) {
                result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                return result;
            }
            if (PlayStoreStandIn.INAPP.equals(type) && PlayStoreStandIn.isOwned(sku)) {
                result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return result;
            }
            PlayStoreStandIn.OwnedPurchase purchase = PlayStoreStandIn.buy(packageName, sku, developerPayload);
            if (purchase == null) {
                result.putInt("RESPONSE_CODE", USER_CANCELED);
                return result;
            }
            Intent answer = new Intent();
            answer.putExtra("RESPONSE_CODE", OK);
            answer.putExtra("INAPP_PURCHASE_DATA", purchase.json);
            answer.putExtra("INAPP_DATA_SIGNATURE", purchase.signature);
            result.putInt("RESPONSE_CODE", OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (PlayStoreStandIn.OwnedPurchase owned : PlayStoreStandIn.getOwned(type)) {
                data.add(owned.json);
                signatures.add(owned.signature);
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", OK);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return PlayStoreStandIn.consume(purchaseToken) ? OK : ITEM_NOT_OWNED;
        }
    }
}
