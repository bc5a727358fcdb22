package paypal.payflow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SaleTransactionTest {

	@AfterEach
	void restoreDeclined() {
		BaseTransaction.setResponse("RESULT=12&RESPMSG=Declined");
	}

	private SaleTransaction sale() {
		Invoice invoice = new Invoice();
		invoice.setAmt(12.5);
		SaleTransaction sale = new SaleTransaction(new UserInfo("u", "v", "p", "pw"), invoice,
				new BaseTender("C", new CreditCard("4111", "123")), "r1");
		sale.setOrigId("V1");
		return sale;
	}

	@Test
	void requestHoldsSaleFieldsAndIsDeclined() {
		SaleTransaction sale = sale();
		String request = sale.generateRequest();
		assertTrue(request.startsWith("TRXTYPE=S&REQUESTID=r1&USER=u"), request);
		assertTrue(request.contains("&AMT=12.50&TENDER=C&ACCT=4111&CVV2=123&ORIGID=V1"), request);
		assertTrue(sale.submitTransaction().startsWith("RESULT=12"));
	}
}
