/*
 * Builds the payment form: a type combo, card number, expiry and zip rows, a scrip text area, the
 * cart total and Buy and info buttons. updateFields shows only the rows that the selected payment
 * type and the buyer's country need, and it also hides the whole ContactPanel while scrip is
 * chosen. actionPerformed handles the commands from this panel's controls and from ContactPanel's
 * country combo. For Buy it reads and normalizes the card, expiry and zip inputs and passes them,
 * with the contact details, to the ECommerce call for the selected type. refreshTotal and
 * savePaymentType are called from CartWindow to show the cart total and to save the chosen type's
 * index.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Used to pick the desired payment method (typically credit card or scrip) and enter
 *  payment details
 */

class PaymentPanel extends JPanel implements ActionListener {

    /**
     * Card rows and the scrip area occupy the same screen region; updateFields toggles their
     * visibility so only one set shows.
     */
    private JLabel typeLabel;
    private JComboBox typeCombo;
    private JLabel numberLabel;
    private JTextField numberField;
    private JLabel expLabel;
    private JComboBox expMonthCombo;
    private JComboBox expYearCombo;
    private JLabel zipLabel;
    private JTextField zipField;
    private JLabel scripLabel;
    private JTextArea scripArea;
    private JScrollPane scripScroll;
    private JLabel totalLabel;
    private JButton buyButton;
    private JButton infoButton;

    /**
     * Supplies fonts, the month and year lists, and the ContactPanel that updateFields and Buy
     * read.
     */
    final CartWindow owner;

    PaymentPanel(CartWindow owner) {
        super();
        this.owner = owner;
        // A null vendor result is treated by availableTypes as allowing every payment type.
        com.briririx.savvy.PaymentOptions paymentMethods = com.briririx.savvy.Capabilities.getCurrentVendor();
        // The saved index is mapped through paymentTypeFor, where any unknown value falls back to
        // scrip.
        PayType selectedPayType = CartWindow.paymentTypeFor(Toolbox.prefs.getInt("ShoppingCart-payment-type", 0));

        typeLabel = new JLabel(Toolbox.getString("LABEL_CC_TYPE"));
        typeLabel.setFont(owner.smallFont);
        typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        typeCombo = new JComboBox(availableTypes(paymentMethods));
        // The selection is made before this panel registers as listener, so restoring it fires no
        // "type" action.
        typeCombo.setSelectedItem(selectedPayType);
        typeCombo.setActionCommand("type");
        typeCombo.addActionListener(this);
        numberLabel = new JLabel(Toolbox.getString("LABEL_CC_NUMBER"));
        numberLabel.setFont(owner.smallFont);
        numberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField = new JTextField();
        expLabel = new JLabel(Toolbox.getString("LABEL_CC_EXP"));
        expLabel.setFont(owner.smallFont);
        expLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Both combos take the owner's shared arrays; expMonth and expYear derive their numbers
        // from the selected index, not from the item text.
        expMonthCombo = new JComboBox(owner.months);
        expYearCombo = new JComboBox(owner.years);
        zipLabel = new JLabel(Toolbox.getString("LABEL_CC_ZIP"));
        zipLabel.setFont(owner.smallFont);
        zipLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        zipField = new JTextField();
        scripLabel = new JLabel(Toolbox.getString("LABEL_CC_SCRIP"));
        scripLabel.setFont(owner.smallFont);
        scripLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        scripArea = new JTextArea();
        scripArea.setLineWrap(true);
        scripArea.setWrapStyleWord(true);
        scripArea.setEditable(true);
        scripScroll = new JScrollPane(scripArea);
        // Placeholder until refreshTotal sets the real cart total.
        totalLabel = new JLabel("US$0.00");
        totalLabel.setFont(owner.boldFont);
        totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        buyButton = new JButton(Toolbox.getString("BTN_BUY"));
        buyButton.setActionCommand("buy");
        buyButton.addActionListener(this);
        infoButton = new JButton(Toolbox.getIcon("info.png"));
        infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
        infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
        infoButton.setBorderPainted(false);
        infoButton.setContentAreaFilled(false);
        infoButton.setActionCommand("info");
        infoButton.addActionListener(this);

        // Card rows sit at y 32, 59 and 86, and the scrip area covers y 32 to 113 in the same
        // column. Only one set is made visible at a time.
        setLayout(null);
        typeLabel.setBounds(0, 5, 100, 22);
        typeCombo.setBounds(105, 5, 245, 22);
        add(typeLabel);
        add(typeCombo);
        numberLabel.setBounds(0, 32, 100, 22);
        numberField.setBounds(105, 32, 245, 22);
        add(numberLabel);
        add(numberField);
        expLabel.setBounds(0, 59, 100, 22);
        expMonthCombo.setBounds(105, 59, 80, 22);
        expYearCombo.setBounds(195, 59, 100, 22);
        add(expLabel);
        add(expMonthCombo);
        add(expYearCombo);
        zipLabel.setBounds(0, 86, 100, 22);
        zipField.setBounds(105, 86, 245, 22);
        add(zipLabel);
        add(zipField);
        scripLabel.setBounds(0, 32, 100, 22);
        scripScroll.setBounds(105, 32, 245, 81);
        add(scripLabel);
        add(scripScroll);
        infoButton.setBounds(105, 113, 32, 32);
        totalLabel.setBounds(140, 117, 120, 22);
        buyButton.setBounds(270, 113, 80, 28);
        add(infoButton);
        add(totalLabel);
        add(buyButton);
    }

    /**
     * Scrip is always the first entry; card and coupon are added when allowed or when no options
     * are known. For example, cards allowed and coupons not gives [scrip, card].
     */
    private Vector availableTypes(com.briririx.savvy.PaymentOptions paymentMethods) {
        Vector result = new Vector();
        result.add(CartWindow.scripType);    // always present
        if (paymentMethods == null || paymentMethods.cardsAllowed)
            result.add(CartWindow.cardType);
        if (paymentMethods == null || paymentMethods.couponsAllowed)
            result.add(CartWindow.couponType);
        return result;
    }
    
    /**
     * Compares by identity with the shared PayType constants. The zip row appears only for card
     * payment when the buyer's country equals Toolbox.defaultCountry, and a coupon choice shows
     * neither card rows nor the scrip area. Requires owner.contactPanel to be set.
     */
    final void updateFields() {
        boolean showCard = typeCombo.getSelectedItem() == CartWindow.cardType;
        boolean showScrip = typeCombo.getSelectedItem() == CartWindow.scripType;
        numberLabel.setVisible(showCard);
        numberField.setVisible(showCard);
        expLabel.setVisible(showCard);
        expMonthCombo.setVisible(showCard);
        expYearCombo.setVisible(showCard);
        if (showCard) {
            if (Toolbox.defaultCountry.equals(owner.contactPanel.getCountry())) {
                zipLabel.setVisible(true);
                zipField.setVisible(true);            
            } else {
                zipLabel.setVisible(false);
                zipField.setVisible(false);
            }
        } else {
            zipLabel.setVisible(false);
            zipField.setVisible(false);
        }
        scripLabel.setVisible(showScrip);
        scripScroll.setVisible(showScrip);
        owner.contactPanel.setVisible(!showScrip);
    }
    
    /**
     * Removes every non-digit, then parses the rest; for example "4111-1111 1111-1111" becomes
     * 4111111111111111. An empty or too-long result fails to parse and gives 0. The field is
     * rewritten with the parsed value, so it then shows "0" or drops any leading zeros.
     */
    private long readCardNumber() {
        StringBuffer l = new StringBuffer(numberField.getText());
        for (int i = 0; i < l.length(); ) {
            if ("0123456789".indexOf(l.charAt(i)) == -1)
                l.deleteCharAt(i);
            else
                i++;
        }
        String cardStr = l.toString();
        long ccNumber = 0;
        try {
            ccNumber = Long.parseLong(cardStr);
        } catch (NumberFormatException nfe) { /* do nothing */ }
        numberField.setText(Long.toString(ccNumber));	// to reflect deleted garbage
        return ccNumber;
    }
    
    /**
     * Index 0 (the "01" item) gives month 1.
     */
    private int expMonth() {
        return expMonthCombo.getSelectedIndex() + 1;
    }
    
    /**
     * For example, index 3 gives 27.
     */
    private int expYear() {
        // The first item of the combo box is 2024, so adding 24
        // gives the two-digit value of the selected year.
        return expYearCombo.getSelectedIndex() + 24;
    }
    
    /**
     * Returns 0 when the buyer's country needs no zip, and -1 after clearing the field when the
     * text is shorter than five characters or its first five are not a number. Otherwise it
     * returns those five parsed: "12345-6789" gives 12345, and the field is reset to "12345".
     */
    private int readZip() {
        if (Toolbox.defaultCountry.equals(owner.contactPanel.getCountry())) {
            String rawZip = zipField.getText();
            if (rawZip.length() >= 5) {
                try {
                    int zip = Integer.parseInt(rawZip.substring(0, 5));
                    zipField.setText(Integer.toString(zip));	// to reflect deleted garbage
                    return zip;
                } catch (NumberFormatException ex) {
                    zipField.setText("");
                    return -1;
                }
            } else {
                zipField.setText("");
                return -1;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * "type", "buy" and "info" come from this panel's controls; "country" comes from
     * ContactPanel's combo. Any other command throws.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("buy")) {
            if (typeCombo.getSelectedItem() == CartWindow.cardType) {
                // The wait cursor stays on only while the synchronous purchase call runs on the
                // event thread.
                CartWindow.instance.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                com.briririx.savvy.ECommerce.purchase(
                    owner.contactPanel.toBillingInfo(), readCardNumber(), expMonth(), expYear(), readZip());
                CartWindow.instance.setCursor(Cursor.getDefaultCursor());
            } else if (typeCombo.getSelectedItem() == CartWindow.couponType) {
                com.briririx.savvy.ECommerce.showCouponInstructions(owner.contactPanel.toBillingInfo());
            } else if (typeCombo.getSelectedItem() == CartWindow.scripType) {
                CartWindow.instance.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                com.briririx.savvy.ECommerce.redeemScrip(scripArea.getText());
                CartWindow.instance.setCursor(Cursor.getDefaultCursor());
            } else {
                // Reached only when the combo has no selection or holds a type other than the
                // three constants.
                throw new RuntimeException("unknown payment type");
            }
        } else if (cmd.equals("country")) {
            updateFields();    // recalculate whether zip code is necessary
        } else if (cmd.equals("type")) {
            updateFields();    // recalculate which payment fields are necessary
        } else if (cmd.equals("info")) {
            try {
                // A failure to open the manual page is shown as an error dialog over this panel
                // rather than being thrown.
                com.briririx.savvy.ManualGenerator.openPage("start_savvy#upgrades");
            } catch (Exception ex) {
                Toolbox.showErrorDialog(ex, this);
            }
        } else {
            throw new RuntimeException("unexpected action command "+cmd);
        }
    }
    
    /**
     * Formats with CartWindow's "US$#0.00" pattern, so 12.5 shows as "US$12.50". Buy stays
     * disabled while the total is zero or less, for example when the cart is empty.
     */
    final void refreshTotal() {
        double total = com.briririx.savvy.ECommerce.cartTotal();
        totalLabel.setText(CartWindow.decimalFormat.format(total));
        buyButton.setEnabled(total > 0.0);
    }
    
    final void clearScrip() {
        scripArea.setText("");
    }

    /**
     * Stores PayType.index, which paymentTypeFor maps back on the next start (0 scrip, 1 card, 2
     * coupon); with no selection the previous value stays.
     */
    public void savePaymentType() {
        PayType t = (PayType) typeCombo.getSelectedItem();
        if (t != null)
            Toolbox.prefs.putInt("ShoppingCart-payment-type", t.index);
    }
}
