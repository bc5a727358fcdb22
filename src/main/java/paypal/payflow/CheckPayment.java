/*
 * Models a check tender whose account value is sent as the MICR parameter and whose name is sent
 * as NAME.
 */
package paypal.payflow;

public final class CheckPayment extends PaymentDevice
{

    public CheckPayment(String acct)
    {
        super(acct);
    }

    @Override
    protected final void appendParams()
    {
        super.getRequestBuffer().append(PayflowUtility.formatParam("MICR", (Object) getAcct()));
        super.getRequestBuffer().append(PayflowUtility.formatParam("NAME", (Object) getName()));
    }

}
