/*
 * Shows the license as read-only RTF. The text is loaded from a class-path resource once and
 * cached in a static field for any later pane.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.InputStream;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.Scrollable;

public class LicensePane extends JEditorPane implements Scrollable {

	private Dimension viewportSize;
	private static String licenseText = null;

	/**
	 * The text must be ready before the superclass constructor runs, so it is loaded by a static
	 * method inside the super call.
	 */
	public LicensePane(Dimension viewportSize){
		super("text/rtf",loadLicenseText());
		this.viewportSize = viewportSize;
		this.setEditable(false);
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return viewportSize;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation,
			int direction) {
		return 20;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation,
			int direction) {
		// Page scrolling moves 100 pixels and arrow scrolling moves 20.
		return 100;
	}

	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	 private static String loadLicenseText(){
		// The loop repeats until a read succeeds, and each failure is reported through
		// Toolbox.showError. Example: a default language of de looks for de_license.rtf first.
		while(licenseText ==null){
			try {
				// localized license first, English as fallback
				InputStream f = Toolbox.class.getClassLoader().getResourceAsStream("com/briririx/savvy/data/"+Locale.getDefault().getLanguage() +"_license.rtf");
				if(f == null)
					f = Toolbox.class.getClassLoader().getResourceAsStream("com/briririx/savvy/data/en_license.rtf");
				if(f == null){
					throw new Exception("unable to open license resource file");
				}
				StringBuffer buf = new StringBuffer();
				// read in the whole file.
				try {
					byte[] data = new byte[4096];
					int bytesRead;
					while((bytesRead=f.read(data))!=-1){
						// Each chunk is decoded on its own with the platform default charset.
						buf.append(new String(data,0,bytesRead));
					}
				} finally {
					if(f!=null)
						f.close();
				}
				licenseText = buf.toString();
			}catch(Exception ex){
				Toolbox.showError(ex);
			}
		}
		return licenseText;
	}
}
