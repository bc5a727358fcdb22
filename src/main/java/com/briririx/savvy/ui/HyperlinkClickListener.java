/*
 * Turns a click in an editor pane into opening the href of the HTML anchor under the pointer. The
 * point is mapped to a document offset, and the character element there is checked for an A
 * attribute set. Its HREF is then passed to Toolbox.browseUrl, and documents that are not HTML are
 * ignored.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JEditorPane;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
  *  A mouse event listener to activate HTML hypertext links.
  *  Designed to be installed in JEditorPane instances.
  *  Depends on a HTMLDocument to show anything interesting.
  */

public class HyperlinkClickListener extends MouseInputAdapter
{
	@Override
	public void mouseClicked(MouseEvent me)
	{
		// Assumes the listener is only added to JEditorPane instances, since any other event
		// source would fail this cast.
		JEditorPane editor = (JEditorPane) me.getSource();
		int offset = editor.viewToModel2D(new Point2D.Double(me.getX(), me.getY()));
		if (offset < 0)
		{
			return;
		}
		Document doc = editor.getDocument();
		if (doc instanceof HTMLDocument)
		{
			HTMLDocument hdoc = (HTMLDocument) doc;
			javax.swing.text.Element element = hdoc.getCharacterElement(offset);

			// HTMLDocument stores an anchor's own attributes as a nested set under the A tag key.
			AttributeSet as = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
			if (as == null)
			{
				return;
			}
			String value = (String) as.getAttribute(HTML.Attribute.HREF);
			if (value == null)
			{
				return;
			}
			try
			{
				Toolbox.browseUrl(value);
			}
			catch (Exception e)
			{
				// Failures are logged rather than thrown out of the mouse event handler.
				Toolbox.logException(e);
			}
		}
	}
}
