/*
 * Device panel with a combo box of DeviceMC models and a button that opens a MotorInfoBrowser. The
 * motor table is read once, when the class is first initialised, from a tab-separated resource on
 * the class path and is shared by all instances. The private helpers turn combo or field text into
 * numbers, mapping empty text to 0.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceMC;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class MCModelSelector extends DevicePanelBase implements ActionListener
{
  private JButton modelButton = new JButton( Toolbox.getString( "DIALOG_MODEL_SELECTOR" ));
  JComboBox modelBox;
  static final MotorInfo[] motorInfos = loadMotorInfo( "com/briririx/savvy/data/motorInfo.txt" );

  public MCModelSelector( JDialog jDialog )
  {
    super( jDialog );
    modelButton.addActionListener( this );
    modelBox = new JComboBox( DeviceMC.getModels());
    modelBox.setSelectedIndex( 0 );
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // Config box
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    add( modelBox, gridBagConstraints );

    // Config button
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    add( modelButton, gridBagConstraints );

  }

  @Override
  public Device.Model getDeviceModel()
  {
    return new Device.Model((Device.Model) modelBox.getSelectedItem());
  }

  @Override
  public void setDeviceModel( Device.Model model )
  {
    modelBox.setSelectedItem( model );
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    if ( e.getSource() == modelButton )
    {
      new MotorInfoBrowser( this, dialog );
    }
  }

  /**
   * Skips lines starting with // and keeps lines with at least six tab-separated fields. Any
   * failure, including a missing resource, shows an error dialog and returns the rows read so far,
   * possibly none.
   */
  private static MotorInfo[] loadMotorInfo( String fileName )
  {
    ArrayList resultList = new ArrayList();
    try
    {
      InputStream inputStream = Toolbox.class.getClassLoader().getResourceAsStream( fileName );
      if ( inputStream == null )
      {
        throw new Exception( "unable to open motor info resource file" );
      }
      BufferedReader reader = null;
      String line = null;
      try
      {
        reader = new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ));
        while (( line = reader.readLine()) != null )
        {
          if ( ! line.startsWith( "//" ))
          {
            String[] fields = line.split( "\t" );
            if ( fields.length > 5 )
            {
              resultList.add( new MotorInfo( fields ));
            }
          }
        }
      }
      finally
      {
        if ( reader != null )
        {
          reader.close();
        }
      }
    }
    catch ( Exception ex )
    {
      Toolbox.showErrorDialog( ex );
    }
    return (MotorInfo[]) resultList.toArray( new MotorInfo[0] );
  }

  /**
   * The selected item must be a String. Empty text gives 0; other text goes to Double.parseDouble,
   * which throws NumberFormatException on non-numbers and NullPointerException when nothing is
   * selected.
   */
  private double comboValue( JComboBox comboBox )
  {
    String string = (String) comboBox.getSelectedItem();
    return
      ( "".equals( string ))?
        0 :
        Double.parseDouble( string );
  }

  /**
   * False when nothing is selected; arg must not be null.
   */
  final boolean comboSelects( JComboBox comboBox, String arg )
  {
    return ( arg.equals((String) comboBox.getSelectedItem()));
  }

  private double fieldValue( JTextField field )
  {
    String string = field.getText();
    return
      ( "".equals( string ))?
        0 :
        Double.parseDouble( string );
  }
}
