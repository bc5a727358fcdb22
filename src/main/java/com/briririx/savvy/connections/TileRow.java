/*
 * Builds one horizontal row of the tile list for a single page. The row shows the page number, a
 * button named by PanelData.getLinkName that switches the owner panel to that page, the page's
 * tile count, and a warning icon when no links lead to it. The row, its number label and its
 * button all share this object as their mouse listener, so a popup-trigger click on any of them
 * opens a menu to rename or delete the page. The owning OperatorPanel supplies the panel name and
 * the current page, and receives the page switch.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.ui.ChangePanelPageNameMenuItem;
import com.briririx.savvy.ui.DeletePanelPageMenuItem;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

// A row of the tile list for one page: its number, a button that switches
// to it, its tile count and a warning when it has no incoming links.

class TileRow extends JPanel
  implements ActionListener, MouseListener
{

  final OperatorPanel owner;

  /**
   * Used only by the popup menu; actionPerformed reads the page from the button's action command
   * instead.
   */
  private int pageNumber;

  TileRow( OperatorPanel o, int pageNumber, int count,
	   int incomingLinks )
  {
    super();

    owner = o;
    this.pageNumber = pageNumber;

    addMouseListener( this );

    setOpaque( true );
    
    setBorder( OperatorPanel.panelBorder );
    
    setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );

    JLabel pageLabel;
    add( pageLabel = new JLabel( Integer.toString(pageNumber) ) );
    pageLabel.addMouseListener( this );
    add(Box.createHorizontalStrut(2));
    
    JButton l = new JButton( PanelData.getLinkName(pageNumber,
						   o.panelName) );
    // The page number travels as the action command, and actionPerformed parses it back.
    l.setActionCommand( Integer.toString(pageNumber) );
       l.addActionListener( this );
       l.addMouseListener( this );
    // The button for the page the owner is already showing is disabled, so it never fires.
    l.setEnabled( pageNumber != o.pageNumber );
    add(l);
    add( Box.createHorizontalStrut(5) );
    
    // A count of 1 uses the PANEL_TILE text and any other count, including 0, uses PANEL_TILES;
    // the text is appended directly after the number.
    add( new JLabel( count + Toolbox.getString(count==1
					       ? "PANEL_TILE" 
					       : "PANEL_TILES") ) );
    
    add( Box.createHorizontalStrut(5) );

    // The icon and its tooltip appear only when incomingLinks is exactly zero.
    if ( incomingLinks == 0 )
    {
      JLabel f;
      add( f =
	   new JLabel( Toolbox.getIcon("warn-yellow.gif"))
	   );
      f.setToolTipText( Toolbox.getString("WARN_NO_INCOMING_LINKS") );
    }

    add( Box.createHorizontalGlue() );
  }

  public Insets getInsets() 
  {
    return OperatorPanel.panelInsets;
  }

  public void actionPerformed( ActionEvent e )
  {
    int pageNumber = Integer.parseInt( e.getActionCommand() );
    owner.setPageNumber( pageNumber );
  }

  // ...and a bunch of stubs:
  
  public void mouseEntered( MouseEvent e ) 
  {
  }
  
  public void mouseExited( MouseEvent e ) 
  {
  }
  
  public void mousePressed( MouseEvent e ) 
  {
  }
  
  public void mouseReleased( MouseEvent e ) 
  {
  }

   /**
    * The menu opens only from clicks that ViewUtils.isPopupTrigger accepts; press and release do
    * nothing.
    */
   public void mouseClicked( MouseEvent e )
   {
     if ( ViewUtils.isPopupTrigger( e ) )
     {
       showPopup( e );
     }
  }

   public void showPopup( MouseEvent e )
   {
     JPopupMenu p = new JPopupMenu();
     p.add( new ChangePanelPageNameMenuItem( owner.getFrame(), pageNumber, owner ) );
     // Whether the page has a link in this panel is looked up when the menu opens, not when the
     // row is built.
     p.add( new DeletePanelPageMenuItem( pageNumber, owner,
					 PanelData.hasLink( pageNumber,
							    owner.panelName)) );

     ViewUtils.showPopup( p, e );
   }

}
