/*
 * Keeps one shopping cart window, built during class initialisation and held in a static field,
 * behind static methods that show, hide, refresh and persist it. The fixed-size frame places four
 * areas with absolute bounds: cart items and read-only terms text on the left, info and control
 * panels on the right. The window position is restored from and saved to Toolbox.prefs, and
 * persist also stores the CartManager contents as a string.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CartManager;
import com.briririx.savvy.Toolbox;

import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ShoppingCartFrame extends JFrame {
	
	/**
	 * For example, 5 formats as US$5.00 and 1234.5 as US$1234.50, with no grouping separator.
	 */
	public static final DecimalFormat currencyFormat = new DecimalFormat("US$#0.00");
  static final String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
  static final String[] years = {"2014","2015","2016","2017","2018","2019","2020","2021","2022","2023","2024","2025"};
	private static final Font monoFont = new Font("monospaced", Font.PLAIN, 10);
	static final Font sansSerifSmall = new Font("sansserif", Font.PLAIN, 10);
	static final Font headingFont = new Font("sansserif", Font.BOLD, 14);
	static final PaymentType SCRIP_PAY_TYPE = new PaymentType(Toolbox.getString("PAYTYPE_SCRIP"), 0);
	static final PaymentType CC_PAY_TYPE = new PaymentType(Toolbox.getString("PAYTYPE_CC"), 1);
	static final PaymentType COUPON_PAY_TYPE = new PaymentType(Toolbox.getString("PAYTYPE_COUPON"), 2);
	/**
	 * Code 1 gives CC_PAY_TYPE and 2 gives COUPON_PAY_TYPE; 0 and any other code, such as 7 or -1,
	 * give SCRIP_PAY_TYPE.
	 */
	static PaymentType getPayType(int type) {
		switch (type) {
			case 1:
				return CC_PAY_TYPE;
			case 2:
				return COUPON_PAY_TYPE;
			case 0:
			default:
				return SCRIP_PAY_TYPE;
		}
	}
  /**
   * This is declared after the static fonts, so monoFont is already set when the constructor runs
   * during class initialisation.
   */
  static ShoppingCartFrame instance = new ShoppingCartFrame();
  public static void showAsync() {
    try {
      // Runs the loader on the event dispatch thread and waits for it; failures are logged, not
      // thrown. It must not be called from that thread, because there invokeAndWait throws an
      // Error that this catch does not handle.
      SwingUtilities.invokeAndWait(new ShoppingCartLoader());
    } catch (Exception e) {
      Toolbox.logException(e);
    }
  }

  public static void persist() {
    instance.saveState();
    Toolbox.prefs.put("ShoppingCart-contents", CartManager.contentsToString());
  }
  public static void refreshCart() {
    instance.controlPanel.refreshCart();
  }
  public static void hideCart() {
  	instance.setVisible(false);
  }
  public static void display() {
  	instance.setVisible(true);
  }
  public static void refresh() {
  	instance.controlPanel.reload();
  	// Revalidating after the rebuild makes the scrolled cart panel lay out its new rows.
  	instance.cartPanel.rebuild();
  	instance.cartPanel.revalidate();
  }

  private JScrollPane cartScroll;
  private JScrollPane termsScroll;
  private CartItemsPanel cartPanel;
  CartInfoPanel infoPanel;
  CartControlPanel controlPanel;
  
  private ShoppingCartFrame() {
    super(Toolbox.getString("TITLE_SHOPPING_CART"));
    // Falls back to (10, 30) when no position has been saved.
    setLocation(Toolbox.prefs.getInt("ShoppingCart-x",10), Toolbox.prefs.getInt("ShoppingCart-y",30));
    setSize(880,481);
    setResizable(false);
    setBackground(ViewUtils.WHITE);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    controlPanel = new CartControlPanel(this);
    infoPanel = new CartInfoPanel(this);
    controlPanel.initialize();
    cartPanel = new CartItemsPanel(this);
    cartScroll = new JScrollPane(cartPanel);
    JTextArea termsText = new JTextArea(Toolbox.getString("SHOPPING_CART_TERMS"));
    termsText.setFont(monoFont);
    termsText.setLineWrap(true);
    termsText.setWrapStyleWord(true);
    termsText.setEditable(false);
    termsScroll = new JScrollPane(termsText);
    JPanel rootPanel = (JPanel) this.getContentPane();
    // our components are set using absolute positioning
    rootPanel.setLayout(null);
    // The left column sits at x 10 and is 500 wide: cart from y 10 to 331, terms from 341 to 441.
    // The right column sits at x 520 and is 350 wide: info from 10 to 285, controls from 295 to
    // 441.
    cartScroll.setBounds(10, 10, 500, 321);
    rootPanel.add(cartScroll);
    termsScroll.setBounds(10, 341, 500, 100);
    rootPanel.add(termsScroll);
    infoPanel.setBounds(520, 10, 350, 275);
    rootPanel.add(infoPanel);
    controlPanel.setBounds(520, 295, 350, 146);
    rootPanel.add(controlPanel);
  }

  public void saveState() {
    Toolbox.prefs.putInt("ShoppingCart-x", ShoppingCartFrame.instance.getX());
    Toolbox.prefs.putInt("ShoppingCart-y", ShoppingCartFrame.instance.getY());
    this.infoPanel.saveState();
    this.controlPanel.saveState();
  }

  
}
