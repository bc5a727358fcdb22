package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;

/*
 * White filler entry with horizontal glue, used in the state list.
 * 
 */

class LastStateEntry extends BackgroundBox {
		

    public LastStateEntry() {
        super();
        setBackground(Color.WHITE);
        add(Box.createHorizontalGlue());            
	}


    /**
     * The large fixed height fills the space left below the last real entry.
     */
    public Dimension getPreferredSize() {
        return new Dimension(100,1000);
    }


	public String toString() {
		return "LastStateEntry";
	}
	
}
