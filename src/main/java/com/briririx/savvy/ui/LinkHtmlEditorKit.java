package com.briririx.savvy.ui;

import javax.swing.JEditorPane;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

/**
  *  An HTML editor kit that renders images through BaseUrlImageView
  *  and opens hypertext links when they are clicked in the pane it
  *  is installed in.
  */

public class LinkHtmlEditorKit extends HTMLEditorKit
{

	/**
	 * Both are shared by every kit instance and every pane it is installed in.
	 */
	private static final ViewFactory viewFactory = new ImageAwareViewFactory();
	private static final HyperlinkClickListener linkListener = new HyperlinkClickListener();

	@Override
	public ViewFactory getViewFactory()
	{
		return viewFactory;
	}

	@Override
	public void install(JEditorPane editor)
	{
		editor.addMouseListener(linkListener);
	}
}
