/*
 * Menu item for a fixed voucher amount that builds a four-field form and shows it in a confirm
 * dialog until the input passes every check or the user backs out. The panel and its text fields
 * are built once, outside the loop, so each re-prompt still shows what the user last typed. Valid
 * input goes to ECommerce.generateVouchers, and its returned text is displayed in an InfoWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Collects quantity, customer code, invoice number and e-mail, then asks ECommerce to create
 * vouchers of a fixed amount.
 */
public class CreateVouchersAction extends DMenuItem
    {
        /**
         * Face value of each voucher. It is set once by the constructor and used both in the menu
         * and dialog titles and in the generateVouchers call.
         */
        private double amount = 0;

        public CreateVouchersAction(double amount)
            {
                super("Create "+ ShoppingCartFrame.currencyFormat.format(amount) + " Vouchers...");
                setIcon(Toolbox.getIcon("ecomm.gif"));
                this.amount = amount;
            }

        @Override
        void performAction()
            {
                JLabel ll=new JLabel("number to create");
                // The quantity field starts at "2" and is four columns wide.
                JTextField lf = new JTextField("2",4);
  
                JLabel cc=new JLabel("customer code");
                JTextField cf = new JTextField(12);

                
                JLabel gc=new JLabel("invoice number");
                JTextField gf = new JTextField(12);
                
                JLabel ec=new JLabel("e-mail");
                JTextField ef = new JTextField(12);
  
                // The form is two columns: right-aligned labels in column 0 and left-aligned
                // fields in column 1, one pair per row from 0 to 3.
                JPanel pan=new JPanel(new GridBagLayout());
                GridBagConstraints gbc=new GridBagConstraints();
                gbc.insets=new Insets(2,2,2,2);
                gbc.gridy=0;
                gbc.gridx=0;
                gbc.anchor=GridBagConstraints.EAST;
                pan.add(ll,gbc);
                gbc.gridx=1;
                gbc.anchor=GridBagConstraints.WEST;
                pan.add(lf,gbc);
                
                gbc.gridy=1;
                gbc.gridx=0;
                gbc.anchor=GridBagConstraints.EAST;
                pan.add(cc,gbc);
                gbc.gridx=1;
                gbc.anchor=GridBagConstraints.WEST;
                pan.add(cf,gbc);
                
                gbc.gridy=2;
                gbc.gridx=0;
                gbc.anchor=GridBagConstraints.EAST;
                pan.add(gc,gbc);
                gbc.gridx=1;
                gbc.anchor=GridBagConstraints.WEST;
                pan.add(gf,gbc);
                
                gbc.gridy=3;
                gbc.gridx=0;
                gbc.anchor=GridBagConstraints.EAST;
                pan.add(ec,gbc);
                gbc.gridx=1;
                gbc.anchor=GridBagConstraints.WEST;
                pan.add(ef,gbc);
                
                // ask again until the input is valid or the user cancels
                for(;;)
                {
                    try{
                        int r=JOptionPane.showConfirmDialog
                            (
                                    null,
                                    pan,
                                    "Create " + ShoppingCartFrame.currencyFormat.format(amount) + " Vouchers",
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE,
                                    Toolbox.getIcon("wrenchQuery.jpg")
                            );
                        // Cancel, or closing the dialog, leaves without creating anything and
                        // without any error message.
                        if (r!=JOptionPane.OK_OPTION)
                            return;
                        // Non-numeric text makes parseInt throw NumberFormatException. That is
                        // caught below, shown as an error, and the form is offered again.
                        int qty=Integer.parseInt(lf.getText().trim());
                        String cid=cf.getText().trim();
                        String gid=gf.getText().trim();
                        String email=ef.getText().trim();
                        // The customer code must be 6 to 15 characters after trimming. For
                        // example, "AB123" has 5 characters and is rejected.
                        if (cid.length()<6)
                            throw new Exception ("customer code too short!");
                        if (cid.length()>15)
                            throw new Exception("customer code too long!");
                        // The invoice number must be 5 to 15 characters after trimming.
                        if (gid.length()<5)
                            throw new Exception ("invoice number too short!");
                        if (gid.length()>15)
                            throw new Exception("invoice number too long!");
                        if (!email.matches("[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}"))
                            throw new Exception("Invalid e-mail address!");
                        // Quantities above 100 are refused outright. Quantities from 11 to 100
                        // need a second confirmation, and answering anything but OK there abandons
                        // the whole action.
                        if (qty>100)
                            throw new Exception("Too many vouchers!  Limit is 100");
                        if (qty>10)
                        {
                            if (JOptionPane.showConfirmDialog
                                    (
                                            null,
                                            "Are you sure you want to create " + qty + " vouchers",
                                            "Confirm Count",
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            Toolbox.getIcon("wrenchQuery.jpg")
                                    )!=JOptionPane.OK_OPTION)
                                return;
                        }

                        // Generation happens only after every check has passed. The returned
                        // string is shown to the user as-is.
                        String result
                            = ECommerce.generateVouchers(qty,amount,cid,gid,email);
                        
                        InfoWindow.show("Vouchers Created", result);
                        // Returning here ends the retry loop after one successful creation.
                        return;
                    }
                    catch (Exception e2) {Toolbox.showError(e2,parentComponent);}
                }
            }
    }
