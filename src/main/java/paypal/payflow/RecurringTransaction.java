package paypal.payflow;

/**
 * Recurring-profile request that adds an ACTION field and, when present, the fields of a
 * RecurringInfo to the fields built by the base transaction.
 */
public class RecurringTransaction extends BaseTransaction {
	private String action;
    private RecurringInfo recurringInfo;

    /**
     * Constructs a new instance of {@code RecurringTransaction} without {@code Invoice} or {@code BaseTender}.
     *
     * @param action the action type for the transaction.
     * @param recurringInfo the information about the recurring {@code Transaction} to be processed.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param connectionData connection parameters as a {@code PayflowConnectionData} data object.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public RecurringTransaction(final String action, final RecurringInfo recurringInfo, final UserInfo userInfo,
			final PayflowConnectionData connectionData, final String requestId) {
        // "R" is passed to the base class as the transaction type for every recurring request
        // built by this class.
        super("R", userInfo, connectionData, requestId);

        // A null recurringInfo is allowed: the field stays null and appendFields then writes only
        // ACTION after the base fields.
        if (recurringInfo != null) {
        	this.recurringInfo = recurringInfo;
        	// The caller's RecurringInfo is not copied; it is given this transaction's context, so
        	// it reports into the same context as the transaction itself.
        	this.recurringInfo.setContext(super.getContext());
    	}
        this.action = action;
	}

    /**
     * Constructs a new instance of {@code RecurringTransaction} without {@code Invoice} or {@code BaseTender}.
     *
     * @param action the action type for the transaction.
     * @param recurringInfo the information about the recurring {@code Transaction} to be processed.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public RecurringTransaction(final String action, final RecurringInfo recurringInfo, final UserInfo userInfo,
			               final String requestId) {
        super("R", userInfo, requestId);

        // Same null handling as the other constructors, so RecurringInfo fields are optional for
        // every overload.
        if (recurringInfo != null) {
        	this.recurringInfo = recurringInfo;
        	// Must run after super(...), since the context only exists once the base constructor
        	// has finished.
        	this.recurringInfo.setContext(super.getContext());
    	}
        this.action = action;

    }

    /**
     * Constructs a new instance of {@code RecurringTransaction} without {@code BaseTender}.
     *
     * @param action the action type for the transaction.
     * @param recurringInfo the information about the recurring {@code Transaction} to be processed.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param connectionData connection parameters as a {@code PayflowConnectionData} data object.
     * @param invoice the {@code Invoice} data object containing information about the order for which you are
     *            processing a payment.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public RecurringTransaction(final String action, final RecurringInfo recurringInfo, final UserInfo userInfo,
			final PayflowConnectionData connectionData, final Invoice invoice, final String requestId) {
        super("R", userInfo, connectionData, invoice, requestId);

        if (recurringInfo != null) {
        	this.recurringInfo = recurringInfo;
        	this.recurringInfo.setContext(super.getContext());
    	}
        this.action = action;
	}


    /**
     * Constructs a new instance of {@code RecurringTransaction} without {@code BaseTender},
     * using no explicit connection data.
     *
     * @param action the action type for the transaction.
     * @param recurringInfo the information about the recurring {@code Transaction} to be processed.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param invoice the {@code Invoice} data object containing information about the order for which you are
     *            processing a payment.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public RecurringTransaction(final String action, final RecurringInfo recurringInfo, final UserInfo userInfo,
    							final Invoice invoice, final String requestId) {
    	// Delegates with null connection data, so the base class receives an explicit null instead
    	// of going through its own constructor without connection data.
    	this(action, recurringInfo, userInfo, null, invoice, requestId);
    }

	/**
     * Constructs a new instance of {@code RecurringTransaction} with {@code Invoice} and {@code BaseTender}.
     *
     * @param action the action type for the transaction.
     * @param recurringInfo the information about the recurring {@code Transaction} to be processed.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param connectionData connection parameters as a {@code PayflowConnectionData} data object.
     * @param invoice the {@code Invoice} data object containing information about the order for which you are
     *            processing a payment.
     * @param baseTender the {@code BaseTender} subclass that abstracts the method of payment.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public RecurringTransaction(final String action, final RecurringInfo recurringInfo, final UserInfo userInfo,
			final PayflowConnectionData connectionData, final Invoice invoice, final BaseTender baseTender,
			final String requestId) {
        super("R", userInfo, connectionData, invoice, baseTender, requestId);

        // A shared RecurringInfo passed to two transactions ends up with the context of whichever
        // was built last.
        if (recurringInfo != null) {
        	this.recurringInfo = recurringInfo;
        	this.recurringInfo.setContext(super.getContext());
    	}
        this.action = action;
	}

    /**
     * Constructs a new instance of {@code RecurringTransaction} with {@code Invoice} and {@code BaseTender},
     * using no explicit connection data.
     *
     * @param action the action type for the transaction.
     * @param recurringInfo the information about the recurring {@code Transaction} to be processed.
     * @param userInfo the required authentication information about the merchant as a {@code UserInfo} instance.
     * @param invoice the {@code Invoice} data object containing information about the order for which you are
     *            processing a payment.
     * @param baseTender the {@code BaseTender} subclass that abstracts the method of payment.
     * @param requestId a request ID used to uniquely identify this transaction.
     */
    public RecurringTransaction(final String action, final RecurringInfo recurringInfo,
                                final UserInfo userInfo, final Invoice invoice, final BaseTender baseTender,
                                final String requestId) {
    	// Same as the five-argument overload above: connection data is passed on as null.
    	this(action, recurringInfo, userInfo, null, invoice, baseTender, requestId);
    }


    /** {@inheritDoc} */
	@Override
	protected void appendFields() {
        // Base fields are written first, so ACTION and the recurring fields always follow them in
        // the request.
        super.appendFields();

        // ACTION is always appended, even when the action is null; how a null value is rendered is
        // left to formatParam.
        getRequestBuffer().append(PayflowUtility.formatParam("ACTION", (Object) this.action));
        if (this.recurringInfo != null) {
        	// RecurringInfo writes into this transaction's buffer, so its fields land in the same
        	// request string, directly after ACTION.
        	this.recurringInfo.setRequestBuffer(getRequestBuffer());
            this.recurringInfo.generateRequest();
        }
	}
}
