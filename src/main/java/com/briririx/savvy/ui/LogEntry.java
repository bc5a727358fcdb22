/*
 * Holds one entry's title, content, MIME type, optional file path and creation time. It renders
 * the entry as a label (title plus formatted time), as plain text with HTML flattened through
 * HtmlTextExtractor, or by opening its file.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;

import java.io.StringReader;
import java.util.Date;

import javax.swing.text.html.parser.ParserDelegator;

/**
  *  A single log entry: a title, its content with a MIME type,
  *  an optional file path and the time it was created.
  */

class LogEntry
{
	    private long timestamp;
	    private String title, filePath;

	    String content, mimeType;

	    LogEntry(String title, String body, String path, String mimeType)
	    {
		    this.title = title;
		    this.content = body;
		    this.filePath = path;
		    this.mimeType = mimeType;
		    this.timestamp = System.currentTimeMillis();
	    }

	    @Override
	    public String toString()
	    {
		    return title + " [" + InfoWindow.TIME_FORMAT.format(new Date(timestamp)) + "]";
	    }

	    public boolean hasFilePath()
	    {
		    return filePath != null;
	    }

	    public boolean isHtml()
	    {
		    // Exact match only, so a null type, or one carrying parameters, counts as not HTML.
		    return "text/html".equals(mimeType);
	    }

	    public String toPlainText()
	    {
		    StringBuilder sb = new StringBuilder();
		    sb.append(toString());
		    sb.append("\n------------------\n\n");
		    if (isHtml())
		    {
			    HtmlTextExtractor parser = new HtmlTextExtractor(this, sb);
			    try
			    {
				    // Passing false means charset directives are not ignored. If parsing throws,
				    // the text gathered so far stays in sb and is still returned.
				    new ParserDelegator().parse(new StringReader(content), parser, false);
			    }
			    catch (Exception e)
			    {
				    Toolbox.logException(e);
			    }
		    }
		    else
		    {
			    // Non-HTML content is appended as is, and null content appends the text null.
			    sb.append(content);
		    }
		    return sb.toString();
	    }

	    public void openFile()
	    {
		    try
		    {
			    ManualGenerator.openPage(filePath);
		    }
		    catch (Exception e)
		    {
			    // Failures to open are shown in a dialog over InfoWindow.instance instead of
			    // propagating.
			    Toolbox.showErrorDialog(e, InfoWindow.instance);
		    }
	    }

}
