/*
 * Adds swiped card data to the payment request as a SWIPE parameter, after the parent card's
 * fields.
 */
package paypal.payflow;

public final class SwipeCard extends PaymentCard {

	/**
	 * @param swipe the swiped card data
	 */
	public SwipeCard(final String swipe) {
		super(swipe);
	}

	@Override
	protected final void appendFields() {
		super.appendFields();
		// SWIPE is taken from the parent's account value, not from a separate field.
		this.getRequestBuffer().append(PayflowUtility.formatParam("SWIPE", (Object) super.getAcct()));
	}

}
