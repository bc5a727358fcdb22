/*
 * Builds the buyer's contact form as ten rows: nine text fields, each pre-filled from its own
 * "ShoppingCart-" preference, plus a country combo preselected from a stored country code. The
 * getters read the current field text. toBillingInfo packs that text into one object, and
 * saveFields writes it back under the same keys the constructor reads. Changing the country sends
 * the "country" command to the owner's PaymentPanel. That means owner.paymentPanel must already
 * exist when this constructor runs. CartWindow creates the PaymentPanel first and calls
 * PaymentPanel.updateFields only after this panel exists, because updateFields reads the selected
 * country.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Contact and address fields of the shopping cart.
 */

class ContactPanel extends JPanel {
    /**
     * Editable fields whose text is what the getters return and what saveFields stores; none of
     * them is checked or trimmed here.
     */
    private JTextField nameField;
    private JTextField companyField;
    private JTextField titleField;
    private JTextField emailField;
    private JTextField phoneField;
    private JTextField addrField;
    private JTextField cityField;
    private JTextField stateField;
    private JTextField zipField;
    /**
     * Items come from Toolbox.loadCountries, and getCountry casts the selection back to Country.
     */
    private JComboBox countryCombo;

    /**
     * Supplies the small label font and the PaymentPanel that listens to the country combo.
     */
    final CartWindow owner;

    ContactPanel(CartWindow owner) {
        super();
        this.owner = owner;
        JLabel nameLabel = new JLabel(Toolbox.getString("LABEL_NAME"));
        nameLabel.setFont(owner.smallFont);
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // A key that was never saved yields the empty string, so a first run shows blank fields.
        nameField = new JTextField(Toolbox.prefs.get("ShoppingCart-name", ""));
        JLabel companyLabel = new JLabel(Toolbox.getString("LABEL_COMPANY"));
        companyLabel.setFont(owner.smallFont);
        companyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        companyField = new JTextField(Toolbox.prefs.get("ShoppingCart-company", ""));
        JLabel titleLabel = new JLabel(Toolbox.getString("LABEL_TITLE"));
        titleLabel.setFont(owner.smallFont);
        titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        titleField = new JTextField(Toolbox.prefs.get("ShoppingCart-title", ""));
        JLabel emailLabel = new JLabel(Toolbox.getString("LABEL_EMAIL"));
        emailLabel.setFont(owner.smallFont);
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        emailField = new JTextField(Toolbox.prefs.get("ShoppingCart-email", ""));
        JLabel phoneLabel = new JLabel(Toolbox.getString("LABEL_PHONE"));
        phoneLabel.setFont(owner.smallFont);
        phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        phoneField = new JTextField(Toolbox.prefs.get("ShoppingCart-phone", ""));
        JLabel addrLabel = new JLabel(Toolbox.getString("LABEL_ADDR"));
        addrLabel.setFont(owner.smallFont);
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrField = new JTextField(Toolbox.prefs.get("ShoppingCart-addr", ""));
        JLabel cityLabel = new JLabel(Toolbox.getString("LABEL_CITY"));
        cityLabel.setFont(owner.smallFont);
        cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cityField = new JTextField(Toolbox.prefs.get("ShoppingCart-city", ""));
        JLabel stateLabel = new JLabel(Toolbox.getString("LABEL_STATE"));
        stateLabel.setFont(owner.smallFont);
        stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stateField = new JTextField(Toolbox.prefs.get("ShoppingCart-state", ""));
        JLabel zipLabel = new JLabel(Toolbox.getString("LABEL_ZIP"));
        zipLabel.setFont(owner.smallFont);
        zipLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        zipField = new JTextField(Toolbox.prefs.get("ShoppingCart-zip", ""));
        JLabel countryLabel = new JLabel(Toolbox.getString("LABEL_COUNTRY"));
        countryLabel.setFont(owner.smallFont);
        countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countryCombo = new JComboBox(Toolbox.loadCountries());
        // The stored code is turned back into a list item by Toolbox.findCountry; before any save,
        // the default locale's country code is used, for example "US" for an en_US locale.
        countryCombo.setSelectedItem(Toolbox.findCountry(Toolbox.prefs.get("ShoppingCart-country", Locale.getDefault().getCountry())));
        countryCombo.setActionCommand("country");
        // owner.paymentPanel must be non-null here, or the listener registered is null and country
        // changes would not update the zip row.
        countryCombo.addActionListener(owner.paymentPanel);

        // Absolute layout: each row is 22 px high with a 5 px gap, so rows start 27 px apart.
        // Labels span x 0 to 100 and fields x 105 to 350, which fills the 350 px width CartWindow
        // gives this panel; the last row ends at y 270, inside the 275 px height.
        setLayout(null);
        nameLabel.setBounds(0, 5, 100, 22);
        nameField.setBounds(105, 5, 245, 22);
        add(nameLabel);
        add(nameField);
        companyLabel.setBounds(0, 32, 100, 22);
        companyField.setBounds(105, 32, 245, 22);
        add(companyLabel);
        add(companyField);
        titleLabel.setBounds(0, 59, 100, 22);
        titleField.setBounds(105, 59, 245, 22);
        add(titleLabel);
        add(titleField);
        emailLabel.setBounds(0, 86, 100, 22);
        emailField.setBounds(105, 86, 245, 22);
        add(emailLabel);
        add(emailField);
        phoneLabel.setBounds(0, 113, 100, 22);
        phoneField.setBounds(105, 113, 245, 22);
        add(phoneLabel);
        add(phoneField);
        addrLabel.setBounds(0, 140, 100, 22);
        addrField.setBounds(105, 140, 245, 22);
        add(addrLabel);
        add(addrField);
        cityLabel.setBounds(0, 167, 100, 22);
        cityField.setBounds(105, 167, 245, 22);
        add(cityLabel);
        add(cityField);
        stateLabel.setBounds(0, 194, 100, 22);
        stateField.setBounds(105, 194, 245, 22);
        add(stateLabel);
        add(stateField);
        zipLabel.setBounds(0, 221, 100, 22);
        zipField.setBounds(105, 221, 245, 22);
        add(zipLabel);
        add(zipField);
        countryLabel.setBounds(0, 248, 100, 22);
        countryCombo.setBounds(105, 248, 245, 22);
        add(countryLabel);
        add(countryCombo);
    }

    /**
     * Overrides Component.getName, so callers get the typed buyer name rather than a component
     * name.
     */
    public String getName() {return nameField.getText();}
    public String getCompany() {return companyField.getText();}
    public String getTitle() {return titleField.getText();}
    public String getEmail() {return emailField.getText();}
    public String getPhone() {return phoneField.getText();}
    public String getAddress() {return addrField.getText();}
    public String getCity() {return cityField.getText();}
    public String getState() {return stateField.getText();}
    public String getZip() {return zipField.getText();}
    public com.briririx.savvy.Country getCountry() {return (com.briririx.savvy.Country) countryCombo.getSelectedItem();}

    /**
     * Reads the fields at call time in the order the BillingInfo constructor takes them;
     * PaymentPanel calls this when Buy is pressed for card or coupon payment.
     */
    public com.briririx.savvy.BillingInfo toBillingInfo() {
        return new com.briririx.savvy.BillingInfo(
                getName(), getCompany(), getTitle(), getEmail(), getPhone(), getAddress(),
                getCity(), getState(), getZip(), getCountry());
    }

    /**
     * Key names must stay identical to those read in the constructor, or saved values are not
     * restored. The country is stored as the code from Country.codeOf, which findCountry turns
     * back into a list item at the next start.
     */
    public void saveFields() {
        Toolbox.prefs.put("ShoppingCart-name", getName());
        Toolbox.prefs.put("ShoppingCart-company", getCompany());
        Toolbox.prefs.put("ShoppingCart-title", getTitle());
        Toolbox.prefs.put("ShoppingCart-email", getEmail());
        Toolbox.prefs.put("ShoppingCart-phone", getPhone());
        Toolbox.prefs.put("ShoppingCart-addr", getAddress());
        Toolbox.prefs.put("ShoppingCart-city", getCity());
        Toolbox.prefs.put("ShoppingCart-state", getState());
        Toolbox.prefs.put("ShoppingCart-zip", getZip());
        Toolbox.prefs.put("ShoppingCart-country", com.briririx.savvy.Country.codeOf(getCountry()));
    }
}
