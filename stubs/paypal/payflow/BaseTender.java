// Stand-in for the payment gateway client library's tender (billing service; not rebuilt).
package paypal.payflow;

public class BaseTender {
	private final String tender;
	private final PaymentDevice device;

	public BaseTender(final String tender, final PaymentDevice device) {
		this.tender = tender;
		this.device = device;
	}

	void appendFields(final StringBuffer buffer) {
		buffer.append(PayflowUtility.formatParam("TENDER", this.tender));
		if (this.device != null) {
			this.device.setRequestBuffer(buffer);
			this.device.appendParams();
		}
	}
}
