/*
 * Picks the view for each HTML element. Elements whose name attribute is the IMG tag get a
 * BaseUrlImageView, and every other element gets the standard HTMLFactory view.
 */
package com.briririx.savvy.ui;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
  *  A view factory that uses BaseUrlImageView for IMG elements.
  */

public class ImageAwareViewFactory extends HTMLEditorKit.HTMLFactory
{
	@Override
	public View create(Element elem)
	{
		Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if (o instanceof HTML.Tag && ((HTML.Tag)o) == HTML.Tag.IMG)
			return new BaseUrlImageView(elem);
		else
			return super.create(elem);
	}
}
