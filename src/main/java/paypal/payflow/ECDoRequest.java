/*
 * Express checkout request that adds the payer id to the parameters built by its parent. The
 * public constructor uses action "D", and the protected one uses "X".
 */
package paypal.payflow;

public class ECDoRequest extends ExpressCheckoutRequest
{

    private String payerId;

    public ECDoRequest(String token, String payerId)
    {
        super("D", token);
        this.payerId = payerId;
    }

    // The third argument only distinguishes this constructor; its value is not used.
    protected ECDoRequest(String token, String payerId, String marker)
    {
        super("X", token);
        this.payerId = payerId;
    }

    public String getPayerId()
    {
        return payerId;
    }

    public void setPayerId(String payerId)
    {
        this.payerId = payerId;
    }

    @Override
    protected final void appendParams()
    {
        // The parent's parameters are written first, and PAYERID follows them.
        super.appendParams();
        getRequestBuffer().append(PayflowUtility.formatParam("PAYERID", (Object) payerId));
    }
}
