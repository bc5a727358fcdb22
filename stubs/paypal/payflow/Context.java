// Stand-in for the payment gateway client library's error context (billing service; not rebuilt).
package paypal.payflow;

public class Context {
}
