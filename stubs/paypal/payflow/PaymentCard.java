// Stand-in for the payment gateway client library's card payment base (billing service; not rebuilt).
package paypal.payflow;

public class PaymentCard extends PaymentDevice {
	private final String cvv2;

	protected PaymentCard(final String acct, final String cvv2) {
		super(acct);
		this.cvv2 = cvv2;
	}

	protected PaymentCard(final String acct) {
		this(acct, null);
	}

	@Override
	protected final void appendParams() {
		appendFields();
	}

	protected void appendFields() {
		super.appendParams();
		getRequestBuffer().append(PayflowUtility.formatParam("CVV2", this.cvv2));
	}
}
