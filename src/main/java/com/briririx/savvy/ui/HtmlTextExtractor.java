/*
 * Accumulates plain text into the caller's StringBuilder while Swing's HTML parser reports text
 * and tags. Each text run is appended trimmed and sets textSeen. A following DIV, P or BR start
 * adds one newline and clears the flag, so leading or repeated tags add no blank lines.
 */
package com.briririx.savvy.ui;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
  *  A limited HTML-to-plain-text converter.  Starts a new line
  *  at DIV, BR and P tags that follow some text.
  */

class HtmlTextExtractor extends HTMLEditorKit.ParserCallback
{
	public boolean textSeen;
	final StringBuilder output;
	final LogEntry entry;

	HtmlTextExtractor(LogEntry logEntry, StringBuilder sb)
	{
		this.entry = logEntry;
		this.output = sb;
	}

	@Override
	public void handleText(char[] data, int ignore)
	{
		String newText = new String(data);
		output.append(newText.trim());
		textSeen = true;
	}

	@Override
	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attr, int pos)
	{
		if (textSeen && (tag == HTML.Tag.DIV || tag == HTML.Tag.BR || tag == HTML.Tag.P))
		{
			output.append('\n');
			textSeen = false;
		}
	}

	@Override
	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos)
	{
		// The parser reports BR as a simple tag, so forwarding it here is what lets BR break
		// lines.
		handleStartTag(tag, attr, pos);
	}
}
