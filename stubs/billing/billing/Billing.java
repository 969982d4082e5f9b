// Stand-in for the store's in-app billing, which cannot be had here: every purchase is answered
// "not paid", so nothing is ever charged or credited.
package billing;

public final class Billing
{
    public interface OnPurchaseListener
    {
        void onPurchase(String p_strProduct, boolean p_bPaid);
    }

    /** Asks the store to sell p_strProduct; the answer comes to p_listener. */
    public static void purchase(String p_strProduct, OnPurchaseListener p_listener)
    {
        p_listener.onPurchase(p_strProduct, false);
    }
}
