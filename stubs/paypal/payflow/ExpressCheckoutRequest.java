// Stand-in for the payment gateway client library's express checkout request (billing service; not rebuilt).
package paypal.payflow;

public class ExpressCheckoutRequest {
	private final String action;
	private final String token;
	private StringBuffer requestBuffer = new StringBuffer();

	protected ExpressCheckoutRequest(final String action, final String token) {
		this.action = action;
		this.token = token;
	}

	protected final StringBuffer getRequestBuffer() {
		return this.requestBuffer;
	}

	protected void appendParams() {
		this.requestBuffer.append(PayflowUtility.formatParam("ACTION", this.action));
		this.requestBuffer.append(PayflowUtility.formatParam("TOKEN", this.token));
	}

	/** Builds the request fields. */
	public String generateRequest() {
		this.requestBuffer = new StringBuffer();
		appendParams();
		return this.requestBuffer.toString();
	}
}
