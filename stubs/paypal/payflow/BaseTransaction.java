// Stand-in for the payment gateway client library's transaction (billing service; not rebuilt): every submit is declined unless a test sets the answer.
package paypal.payflow;

public class BaseTransaction {
	/** The answer that submitTransaction gives: unpaid (declined) by default. */
	private static String response = "RESULT=12&RESPMSG=Declined";

	private final String trxType;
	private final UserInfo userInfo;
	private final PayflowConnectionData connectionData;
	private final Invoice invoice;
	private final BaseTender tender;
	private final String requestId;
	private final Context context = new Context();
	private StringBuffer requestBuffer = new StringBuffer();

	protected BaseTransaction(final String trxType, final UserInfo userInfo, final PayflowConnectionData connectionData,
			final Invoice invoice, final BaseTender tender, final String requestId) {
		this.trxType = trxType;
		this.userInfo = userInfo;
		this.connectionData = connectionData;
		this.invoice = invoice;
		this.tender = tender;
		this.requestId = requestId;
	}

	protected BaseTransaction(final String trxType, final UserInfo userInfo, final PayflowConnectionData connectionData,
			final Invoice invoice, final String requestId) {
		this(trxType, userInfo, connectionData, invoice, null, requestId);
	}

	protected BaseTransaction(final String trxType, final UserInfo userInfo, final PayflowConnectionData connectionData,
			final String requestId) {
		this(trxType, userInfo, connectionData, null, null, requestId);
	}

	protected BaseTransaction(final String trxType, final UserInfo userInfo, final String requestId) {
		this(trxType, userInfo, null, null, null, requestId);
	}

	/** Sets the answer of every later submit; for tests only. */
	public static void setResponse(final String answer) {
		response = answer;
	}

	public final Context getContext() {
		return this.context;
	}

	protected final StringBuffer getRequestBuffer() {
		return this.requestBuffer;
	}

	protected void appendFields() {
		appendParams();
	}

	protected void appendParams() {
		this.requestBuffer.append(PayflowUtility.formatParam("TRXTYPE", this.trxType));
		this.requestBuffer.append(PayflowUtility.formatParam("REQUESTID", this.requestId));
		if (this.userInfo != null) {
			this.userInfo.appendFields(this.requestBuffer);
		}
		if (this.invoice != null) {
			this.invoice.appendFields(this.requestBuffer);
		}
		if (this.tender != null) {
			this.tender.appendFields(this.requestBuffer);
		}
	}

	/** Builds the request fields, without the leading '&'. */
	public final String generateRequest() {
		this.requestBuffer = new StringBuffer();
		appendFields();
		return this.requestBuffer.length() > 0 ? this.requestBuffer.substring(1) : "";
	}

	/** Builds the request and gives the stand-in's answer; nothing is sent. */
	public final String submitTransaction() {
		return submit(generateRequest());
	}

	/** Gives the stand-in's answer to a request in name=value form; nothing is sent. */
	public static String submit(final String request) {
		return response;
	}
}
