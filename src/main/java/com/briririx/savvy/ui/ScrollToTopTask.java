package com.briririx.savvy.ui;

import java.awt.Rectangle;

/** 
  * Scrolls the editor pane back to the top and shows it again.
  * Run later on the event thread, after new content has been set.
  */
 class ScrollToTopTask implements Runnable {
 	
 	final InfoWindow window;
 	
 	ScrollToTopTask(InfoWindow w) {
 		window = w;
 	}
 	
 	@Override
 	public void run() {
 		// A 1x1 rectangle at the origin scrolls the enclosing viewport to the top left.
 		window.editorPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
 		window.editorPane.setVisible(true);
 	}
 }
