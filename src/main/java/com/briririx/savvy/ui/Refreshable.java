package com.briririx.savvy.ui;

/**
  * Objects that can be refreshed.
  */

 public interface Refreshable {
 	
 	/** 
 	  * Refreshes this object.
 	  */
 	public void refresh();
 }
