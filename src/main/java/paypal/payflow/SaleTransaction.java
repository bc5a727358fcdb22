package paypal.payflow;

/**
 * Represents a Sale transaction.
 */
public final class SaleTransaction extends BaseTransaction {
	/**
	 * Optional fields; each is handed to formatParam even when it was never set.
	 */
	private String origId;
	private String createSecureToken;
	private String secureTokenId;

	/**
	 * Returns the ID of the original transaction
	 * @return the origId field
	 */
	public final String getOrigId() {
		return this.origId;
	}

	/**
	 * Sets the origId field
	 * @param origId the origId to set
	 */
	public final void setOrigId(String origId) {
		this.origId = origId;
	}

	/**
	 * @return the createSecureToken
	 */
	public final String getCreateSecureToken() {
		return this.createSecureToken;
	}

	/**
	 * @return the secure token ID
	 */
	public final String getSecureTokenId() {
		return this.secureTokenId;
	}

	/**
	 * @param createSecureToken the createSecureToken to set
	 */
	public final void setCreateSecureToken(final String createSecureToken) {
		this.createSecureToken = createSecureToken;
	}

	/**
	 * @param secureTokenId the secure token ID to set
	 */
	public final void setSecureTokenId(final String secureTokenId) {
		this.secureTokenId = secureTokenId;
	}

	public SaleTransaction(final UserInfo userInfo, final PayflowConnectionData connectionData,
			final Invoice invoice, final BaseTender baseTender,
			final String requestId) {
		// "S" is passed to the base class as the transaction type for a sale.
		super("S", userInfo, connectionData, invoice, baseTender, requestId);
	}

    /**
     * The Sale transaction.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param invoice the {@code Invoice} data object containing information about the order for which you are
     *            processing a payment.
     * @param baseTender the {@code BaseTender} subclass that abstracts the method of payment.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public SaleTransaction(final UserInfo userInfo, final Invoice invoice, final BaseTender baseTender,
                           final String requestId) {
    	// Connection data is passed on as null; the other arguments are forwarded unchanged.
    	this(userInfo, null, invoice, baseTender, requestId);
    }

	/**
	 * Appends the sale-specific fields to the request.
	 */
	@Override
	protected final void appendFields() {
		// The base fields come first; ORIGID, CREATESECURETOKEN and SECURETOKENID follow, always
		// in this order.
		super.appendFields();
		this.getRequestBuffer().append(PayflowUtility.formatParam("ORIGID", (Object) this.origId));
		// CREATESECURETOKEN and SECURETOKENID are independent fields here; nothing in this class
		// requires them to be set together.
		this.getRequestBuffer().append(PayflowUtility.formatParam("CREATESECURETOKEN", (Object) this.createSecureToken));
		this.getRequestBuffer().append(PayflowUtility.formatParam("SECURETOKENID", (Object) this.secureTokenId));
	}
}
