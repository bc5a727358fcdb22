/*
 * Card tender built from an account and CVV2, adding no behaviour of its own.
 */
package paypal.payflow;

public final class CreditCard extends PaymentCard
{

    public CreditCard(String acct, String cvv2)
    {
        super(acct, cvv2);
    }
}
