/*
 * Turns every SAX report, warnings included, into a SAXException, so any parser complaint ends the
 * parse. Each message joins a looked-up prefix, the line number, a looked-up joining word, the
 * system ID and the parser's own message.
 */
package com.briririx.savvy;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class XmlErrorHandler implements ErrorHandler
{
	//---- ErrorHandler implementation

	@Override
	public void error(SAXParseException ex) throws SAXException
	{
		throw new SAXException(Toolbox.getString("XML_ERROR") + ex.getLineNumber() + Toolbox.getString("OF") + ex.getSystemId() + "\n--> " + ex.getMessage() + "\n");
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException
	{
		throw new SAXException(Toolbox.getString("XML_FATAL") + ex.getLineNumber() + Toolbox.getString("OF") + ex.getSystemId() + "\n--> " + ex.getMessage() + "\n");
	}

	@Override
	public void warning(SAXParseException ex) throws SAXException
	{
		throw new SAXException(Toolbox.getString("XML_WARN") + ex.getLineNumber() + Toolbox.getString("OF") + ex.getSystemId() + "\n--> " + ex.getMessage() + "\n");
	}
}
