// Stand-in for the payment gateway client library's helpers (billing service; not rebuilt).
package paypal.payflow;

public final class PayflowUtility {

	private PayflowUtility() {
	}

	/**
	 * Formats one request field as "&NAME=value"; a value holding '&' or '=' carries its
	 * length as "NAME[n]=value". A null value gives an empty string.
	 */
	public static String formatParam(final String name, final Object value) {
		if (value == null) {
			return "";
		}
		final String text = value.toString();
		if (text.indexOf('&') != -1 || text.indexOf('=') != -1) {
			return "&" + name + "[" + text.length() + "]=" + text;
		}
		return "&" + name + "=" + text;
	}
}
