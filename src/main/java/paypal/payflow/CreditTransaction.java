/*
 * Builds a credit transaction, always passing the type code "C" to the base class, and can
 * reference an earlier transaction through ORIGID and ORIGPPREF. The constructor overloads differ
 * in whether an original id, invoice, tender or connection data is supplied. The shorter overloads
 * delegate with null connection data. When the request is built, the base parameters are appended
 * first and the two reference fields follow them.
 */
package paypal.payflow;

public final class CreditTransaction extends BaseTransaction
{

    /**
     * Id of the original transaction; it stays null when a constructor without origId is used.
     */
    private String origId;
    private String origPPRef;

    public final String getOrigPPRef()
    {
        return origPPRef;
    }

    public final void setOrigPPRef(String origPPRef)
    {
        this.origPPRef = origPPRef;
    }

    public CreditTransaction(String origId, UserInfo userInfo, PayflowConnectionData connectionData, Invoice invoice, String requestId)
    {
        super("C", userInfo, connectionData, invoice, requestId);
        this.origId = origId;
    }

    public CreditTransaction(String origId, UserInfo userInfo, Invoice invoice, String requestId)
    {
        // Passes null connection data, leaving the base class to decide how that case is handled.
        this(origId, userInfo, ((PayflowConnectionData) (null)), invoice, requestId);
    }

    public CreditTransaction(String origId, UserInfo userInfo, PayflowConnectionData connectionData, Invoice invoice, BaseTender tender, String requestId)
    {
        super("C", userInfo, connectionData, invoice, tender, requestId);
        this.origId = origId;
    }

    public CreditTransaction(String origId, UserInfo userInfo, Invoice invoice, BaseTender tender, String requestId)
    {
        this(origId, userInfo, ((PayflowConnectionData) (null)), invoice, tender, requestId);
    }

    public CreditTransaction(String origId, UserInfo userInfo, PayflowConnectionData connectionData, String requestId)
    {
        super("C", userInfo, connectionData, null, requestId);
        this.origId = origId;
    }

    public CreditTransaction(String origId, UserInfo userInfo, String requestId)
    {
        super("C", userInfo, requestId);
        this.origId = origId;
    }

    public CreditTransaction(UserInfo userInfo, PayflowConnectionData connectionData, Invoice invoice, BaseTender tender, String requestId)
    {
        super("C", userInfo, connectionData, invoice, tender, requestId);
    }

    public CreditTransaction(UserInfo userInfo, Invoice invoice, BaseTender tender, String requestId)
    {
        this(userInfo, ((PayflowConnectionData) (null)), invoice, tender, requestId);
    }

    @Override
    protected final void appendParams()
    {
        // Base parameters come first, so the original-reference fields are appended after them.
        super.appendParams();
        getRequestBuffer().append(PayflowUtility.formatParam("ORIGID", (Object) origId));
        getRequestBuffer().append(PayflowUtility.formatParam("ORIGPPREF", (Object) origPPRef));
    }
}
