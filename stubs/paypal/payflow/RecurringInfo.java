// Stand-in for the payment gateway client library's recurring-profile data (billing service; not rebuilt).
package paypal.payflow;

public final class RecurringInfo {
	private String profileName;
	private Context context;
	private StringBuffer requestBuffer = new StringBuffer();

	public void setProfileName(final String profileName) {
		this.profileName = profileName;
	}

	void setContext(final Context context) {
		this.context = context;
	}

	void setRequestBuffer(final StringBuffer requestBuffer) {
		this.requestBuffer = requestBuffer;
	}

	void generateRequest() {
		this.requestBuffer.append(PayflowUtility.formatParam("PROFILENAME", this.profileName));
	}
}
