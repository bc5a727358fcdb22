// Stand-in for the payment gateway client library's merchant login (billing service; not rebuilt).
package paypal.payflow;

public final class UserInfo {
	private final String user;
	private final String vendor;
	private final String partner;
	private final String password;

	public UserInfo(final String user, final String vendor, final String partner, final String password) {
		this.user = user;
		this.vendor = vendor;
		this.partner = partner;
		this.password = password;
	}

	void appendFields(final StringBuffer buffer) {
		buffer.append(PayflowUtility.formatParam("USER", this.user));
		buffer.append(PayflowUtility.formatParam("VENDOR", this.vendor));
		buffer.append(PayflowUtility.formatParam("PARTNER", this.partner));
		buffer.append(PayflowUtility.formatParam("PWD", this.password));
	}
}
