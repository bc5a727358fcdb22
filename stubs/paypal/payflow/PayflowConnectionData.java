// Stand-in for the payment gateway client library's connection settings (billing service; not rebuilt).
package paypal.payflow;

public final class PayflowConnectionData {
	private final String hostAddress;
	private final int hostPort;

	public PayflowConnectionData(final String hostAddress, final int hostPort) {
		this.hostAddress = hostAddress;
		this.hostPort = hostPort;
	}
}
