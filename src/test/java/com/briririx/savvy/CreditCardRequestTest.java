package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CreditCardRequestTest {

	@Test
	void paymentIsDeclinedAndSentOnce() {
		CreditCardRequest request = new CreditCardRequest(4111111111111111L, 1, 27, 0, 10.0, "buyer", "item");
		CreditCardResponse response = request.submit();
		assertEquals(12, response.result);
		assertEquals("Declined", response.responseMessage);
		assertThrows(Exception.class, request::submit);
	}

	@Test
	void plainItemsRoundTrip() {
		OrderItem item = OrderItem.decode(new CartItem("Manual", 25.0).encode());
		assertEquals("Manual", item.name);
		assertEquals(25.0, item.price);
		assertEquals(com.briririx.savvy.model.ExtraItem.class,
				OrderItem.decode(new com.briririx.savvy.model.ExtraItem("Cable", 5.0).encode()).getClass());
	}
}
