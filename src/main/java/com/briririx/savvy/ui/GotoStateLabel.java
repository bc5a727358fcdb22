/*
 * A bold label with the fixed text "Goto State".
 */
package com.briririx.savvy.ui;

class GotoStateLabel extends BoldLabel 
{
	GotoStateLabel()
	{
		super("Goto State");
	}
 }
