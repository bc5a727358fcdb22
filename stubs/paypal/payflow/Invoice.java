// Stand-in for the payment gateway client library's order data (billing service; not rebuilt).
package paypal.payflow;

public final class Invoice {
	private Double amt;

	public void setAmt(final double amt) {
		this.amt = amt;
	}

	void appendFields(final StringBuffer buffer) {
		buffer.append(PayflowUtility.formatParam("AMT", this.amt == null ? null : String.format("%.2f", this.amt)));
	}
}
