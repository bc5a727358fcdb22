package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**  The shopping cart window. Allows the user to edit the contents of the 
 *   cart and choose a payment method.
 */
public class CartWindow extends JFrame {

    /**
     * Shared by the window and PaymentPanel to show the cart total, e.g. 12.5 shows as "US$12.50".
     */
    public final static DecimalFormat decimalFormat = new DecimalFormat("US$#0.00");
    /**
     * Month index 0..11 maps to months 1..12 in PaymentPanel.expMonth.
     */
    static final String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * PaymentPanel.expYear assumes the first entry is 2024, so keep that method in step if this
     * list changes.
     */
    static final String[] years = {"2024","2025","2026","2027","2028","2029","2030","2031","2032","2033","2034","2035","2036"};
    
    private final static Font monoFont = new Font("monospaced", Font.PLAIN, 10);
    final static Font smallFont = new Font("sansserif", Font.PLAIN, 10);
    final static Font boldFont = new Font("sansserif", Font.BOLD, 14);

    /**
     * The int passed to each PayType is the value stored under "ShoppingCart-payment-type" and
     * read back through paymentTypeFor.
     */
    static final PayType scripType = new PayType(Toolbox.getString("PAYTYPE_SCRIP"), 0);
    static final PayType cardType = new PayType(Toolbox.getString("PAYTYPE_CC"), 1);
    static final PayType couponType = new PayType(Toolbox.getString("PAYTYPE_COUPON"), 2);

    /**
     * Created once when the class loads; every static method below acts on this single window.
     */
    static CartWindow instance = new CartWindow();

    /** Holds the buyer's contact details and country. */
    ContactPanel contactPanel;

    /** Holds the payment type and payment details. */
    PaymentPanel paymentPanel;

    private CartPanel cartPanel;
    private JScrollPane cartScroll;
    private JScrollPane termsScroll;

    /**
     * Maps a stored payment type index to its PayType. Any unknown value, such as a stale or
     * corrupt preference, falls back to scrip.
     */
    static PayType paymentTypeFor(int index) {
        switch (index) {
            case 1: return cardType;
            case 2: return couponType;
            default:
            case 0: return scripType;
        }
    }
    
    /** Loads the cart contents from the <tt>prefs</tt> node by running 
     *  {@link com.briririx.savvy.ECommerce#loadCart(String)} as follows: <blockquote>
     *  <tt>com.briririx.savvy.ECommerce.loadCart(prefs.get("ShoppingCart-contents", ""))</tt>
     *  </blockquote> */
    public static void loadContents() {
        // Runs the load on the event dispatch thread and waits for it, so the cart is filled
        // before this returns. Failures are logged, not thrown.
        try {
            SwingUtilities.invokeAndWait(new CartContentsLoader());
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }

    /** Saves the cart contents to the <tt>prefs</tt> node by running 
     *  {@link com.briririx.savvy.ECommerce#serializeCart()} as follows: <blockquote>
     *  <tt>prefs.put("ShoppingCart-contents", </tt>{@link com.briririx.savvy.ECommerce#serializeCart()}<tt>)</tt>
     *  </blockquote> */
    public static void saveContents() {
        // Also stores the window position, the contact fields and the payment type along with the
        // cart contents.
        instance.saveBounds();
        Toolbox.prefs.put("ShoppingCart-contents", com.briririx.savvy.ECommerce.serializeCart());
    }
    
    /** Clears the contents of the Scrip box. */
    public static void clearScrip() {
        instance.paymentPanel.clearScrip();
    }
    
    /**
     * Hide the shopping cart.
     */
    public static void hideCart() {
        instance.setVisible(false);
    }

    /**
     * Show the shopping cart.
     */
    public static void showCart() {
        instance.setVisible(true);
    }
    
    /** Refreshes this window after a change in the shopping cart contents. */
    public static void refresh() {
        // The total is refreshed before the list is rebuilt. revalidate lays out the new rows.
        instance.paymentPanel.refreshTotal();
        instance.cartPanel.rebuild();
        instance.cartPanel.revalidate();
    }


    private CartWindow() {
        super(Toolbox.getString("TITLE_SHOPPING_CART"));
        // Reuses the last saved position, or (10, 30) on first use. ensureOnScreen then pulls it
        // back if that spot is now off screen.
        setLocation(Toolbox.prefs.getInt("ShoppingCart-x", 10), Toolbox.prefs.getInt("ShoppingCart-y", 30));
        setSize(880, 481);
        WindowManager.ensureOnScreen(this);
        setResizable(false);
        setBackground(Palette.WHITE);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Toolbox.setWindowIcon(this);

        // The payment panel must exist before the contact panel, because ContactPanel registers
        // paymentPanel as the listener on its country combo.
        paymentPanel = new PaymentPanel(this);
        contactPanel = new ContactPanel(this);
        // This call can only run after contactPanel is set, because it reads the selected country
        // and toggles that panel's visibility.
        paymentPanel.updateFields();
        cartPanel = new CartPanel(this);
        cartScroll = new JScrollPane(cartPanel);

        JTextArea terms = new JTextArea(Toolbox.getString("SHOPPING_CART_TERMS"));
        terms.setFont(monoFont);
        terms.setLineWrap(true);
        terms.setWrapStyleWord(true);
        terms.setEditable(false);
        termsScroll = new JScrollPane(terms);

        JPanel pane = (JPanel) getContentPane();
        // Absolute layout: the bounds below fit the fixed 880x481 size, which is why the window
        // cannot be resized.
        pane.setLayout(null);
        cartScroll.setBounds(10, 10, 500, 321);
        pane.add(cartScroll);
        termsScroll.setBounds(10, 341, 500, 100);
        pane.add(termsScroll);
        contactPanel.setBounds(520, 10, 350, 275);
        pane.add(contactPanel);
        paymentPanel.setBounds(520, 295, 350, 146);
        pane.add(paymentPanel);
    }

    /**
     * Reads the position from the singleton, so it assumes this object is that instance.
     */
    public void saveBounds() {
        Toolbox.prefs.putInt("ShoppingCart-x", instance.getX());
        Toolbox.prefs.putInt("ShoppingCart-y", instance.getY());
        contactPanel.saveFields();
        paymentPanel.savePaymentType();
    }

}
