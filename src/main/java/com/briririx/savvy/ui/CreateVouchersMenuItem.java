package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ECommerce;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Collects a count, customer code, invoice number and recipient list, checks them, then asks
 * ECommerce to generate vouchers of this item's amount.
 */
public class CreateVouchersMenuItem extends DMenuItem {

   private double amount = 0.0;

   public CreateVouchersMenuItem(double aAmount) {
      super("Create " + CartWindow.decimalFormat.format(aAmount) +
            " Vouchers...");
      setIcon(Toolbox.getIcon("ecomm.gif"));
      amount = aAmount;
   }

   @Override
   void performAction() {
      JLabel myHowMany = new JLabel("number to create");
      // The count field starts at 2.
      JTextField myCount = new JTextField("2", 4);

      JLabel myCustomerLabel = new JLabel("customer code");
      JTextField myCustomer = new JTextField(12);

      JLabel myInvoiceLabel = new JLabel("invoice number");
      JTextField myInvoice = new JTextField(12);

      JLabel myEmailLabel = new JLabel("e-mail");
      JTextField myEmail = new JTextField(40);

      JLabel myEmailNote = new JLabel(
         "(may be single e-mail or a comma-delimited list up to 200 chars)");
      myEmailNote.setFont(new Font("sansserif", Font.ITALIC, 11));

      // Create a dialog to ask for the number to create.
      JPanel myDlogComps = new JPanel(new GridBagLayout());
      // One GridBagConstraints is reused for every cell. Each row resets gridy, gridx and anchor
      // so no setting carries over from the previous cell. Labels sit EAST and fields sit WEST.
      GridBagConstraints myCons = new GridBagConstraints();
      myCons.insets = new Insets(2, 2, 2, 2);
      myCons.gridy = 0;
      myCons.gridx = 0;
      myCons.anchor = GridBagConstraints.EAST;
      myDlogComps.add(myHowMany, myCons);
      myCons.gridx = 1;
      myCons.anchor = GridBagConstraints.WEST;
      myDlogComps.add(myCount, myCons);

      myCons.gridy = 1;
      myCons.gridx = 0;
      myCons.anchor = GridBagConstraints.EAST;
      myDlogComps.add(myCustomerLabel, myCons);
      myCons.gridx = 1;
      myCons.anchor = GridBagConstraints.WEST;
      myDlogComps.add(myCustomer, myCons);

      myCons.gridy = 2;
      myCons.gridx = 0;
      myCons.anchor = GridBagConstraints.EAST;
      myDlogComps.add(myInvoiceLabel, myCons);
      myCons.gridx = 1;
      myCons.anchor = GridBagConstraints.WEST;
      myDlogComps.add(myInvoice, myCons);

      myCons.gridy = 3;
      myCons.gridx = 0;
      myCons.anchor = GridBagConstraints.EAST;
      myDlogComps.add(myEmailLabel, myCons);
      myCons.gridx = 1;
      myCons.anchor = GridBagConstraints.WEST;
      myDlogComps.add(myEmail, myCons);

      myCons.gridy = 4;
      myCons.gridx = 1;
      // The narrower top inset applies only to the note row, the last cell added.
      myCons.insets = new Insets(0, 2, 2, 2);
      myCons.anchor = GridBagConstraints.CENTER;
      myDlogComps.add(myEmailNote, myCons);

      // After any error the same panel is shown again with the user's entries kept. The loop ends
      // on cancel, on a declined count confirmation, or after generation succeeds.
      while (true) {
         try {
            int myChoice = JOptionPane.showConfirmDialog(
               null, myDlogComps,
               "Create " +
                  CartWindow.decimalFormat.format(amount) +
                  " Vouchers",
               JOptionPane.OK_CANCEL_OPTION,
               JOptionPane.QUESTION_MESSAGE,
               Toolbox.getIcon("wrenchQuery.jpg"));

            // If dialog is NOT cancelled,
            // Then generate the vouchers.
            if (myChoice == JOptionPane.OK_OPTION) {
               // Validate the count ...
               int myNumOfVouchers = Integer.parseInt(myCount.getText().trim());
               // An empty or non-numeric count makes parseInt throw NumberFormatException, which
               // is shown and re-prompted like the checks below.
               String myCustomerCode = myCustomer.getText().trim();
               String myInvoiceNumber = myInvoice.getText().trim();
               String myRecipientList = myEmail.getText().trim();

               // Limits apply after trimming: customer code 6 to 15 characters, invoice number 5
               // to 15, recipients 5 to 50.
               if (myCustomerCode.length() < 6) {
                  throw new Exception("customer code too short!");
               }
               if (myCustomerCode.length() > 15) {
                  throw new Exception("customer code too long!");
               }

               if (myInvoiceNumber.length() < 5) {
                  throw new Exception("invoice number too short!");
               }
               if (myInvoiceNumber.length() > 15) {
                  throw new Exception("invoice number too long!");
               }

               if (myRecipientList.length() < 5) {
                  throw new Exception("email too short!");
               }
               if (myRecipientList.length() > 50) {
                  throw new Exception("email too long!");
               }

               // Only an upper bound on the count is checked here.
               if (myNumOfVouchers > 100) {
                  throw new Exception("Too many vouchers!  Limit is 100");
               }

               // Counts from 11 to 100 need a second confirmation. Declining it leaves the loop
               // without creating anything.
               if (myNumOfVouchers > 10) {
                  // Ask for confirmation ...
                  myChoice = JOptionPane.showConfirmDialog(
                     null, "Are you sure you want to create " +
                     myNumOfVouchers + " vouchers",
                     "Confirm Count",
                     JOptionPane.OK_CANCEL_OPTION,
                     JOptionPane.QUESTION_MESSAGE,
                     Toolbox.getIcon("wrenchQuery.jpg"));
                  if (myChoice != JOptionPane.OK_OPTION) {
                     break;
                  }
               }
               // Try to create the codes.
               String myResult =
                  ECommerce.generateVouchers(myNumOfVouchers,
                                   amount,
                                   myCustomerCode,
                                   myInvoiceNumber,
                                   myRecipientList);
               // This line is reached only if generateVouchers returned. An exception from it is
               // shown and the form reappears.
               InfoWindow.show("Vouchers Created", myResult);
            }
            // Normal end ...
            break;
         }
         catch (Exception e) {
            // The error is reported and the loop repeats.
            Toolbox.showErrorDialog(e, parentComponent);
         }
      }
   }
}
