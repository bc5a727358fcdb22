/*
 * Turns every SAX parse callback, warnings included, into a thrown SAXException, so any diagnostic
 * aborts the parse. Each message joins a localized prefix, the line number, a localized separator,
 * the system id and the parser's message.
 */
package com.briririx.savvy;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class XmlErrorHandler implements ErrorHandler {
    @Override
    public void error(SAXParseException e)
        throws SAXException
    {
        throw new SAXException(
            Toolbox.getString("XML_ERROR")
            + e.getLineNumber()
            + Toolbox.getString("OF")
            + e.getSystemId()
            + "\n--> "
            + e.getMessage()
            + "\n"
        );
    }

    @Override
    public void fatalError(SAXParseException e)
        throws SAXException
    {
        throw new SAXException(
            Toolbox.getString("XML_FATAL")
            + e.getLineNumber()
            + Toolbox.getString("OF")
            + e.getSystemId()
            + "\n--> "
            + e.getMessage()
            + "\n"
        );
    }

    /**
     * Warnings also abort, so a parse succeeds only when the parser reports nothing.
     */
    @Override
    public void warning(SAXParseException e)
        throws SAXException
    {
        throw new SAXException(
            Toolbox.getString("XML_WARN")
            + e.getLineNumber()
            + Toolbox.getString("OF")
            + e.getSystemId()
            + "\n--> "
            + e.getMessage()
            + "\n"
        );
    }
}
