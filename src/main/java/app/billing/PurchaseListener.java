/*
 * Callback that receives purchase state changes as a single boolean flag.
 */
package app.billing;

public interface PurchaseListener {
    void onPurchaseStateChanged(boolean isPurchased);
}
