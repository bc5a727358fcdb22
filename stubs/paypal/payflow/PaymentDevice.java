// Stand-in for the payment gateway client library's payment method base (billing service; not rebuilt).
package paypal.payflow;

public class PaymentDevice {
	private final String acct;
	private String name;
	private StringBuffer requestBuffer = new StringBuffer();

	protected PaymentDevice(final String acct) {
		this.acct = acct;
	}

	public final String getAcct() {
		return this.acct;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	protected final StringBuffer getRequestBuffer() {
		return this.requestBuffer;
	}

	final void setRequestBuffer(final StringBuffer requestBuffer) {
		this.requestBuffer = requestBuffer;
	}

	/** Writes this payment method's fields into the request buffer. */
	protected void appendParams() {
		this.requestBuffer.append(PayflowUtility.formatParam("ACCT", this.acct));
		this.requestBuffer.append(PayflowUtility.formatParam("NAME", this.name));
	}
}
