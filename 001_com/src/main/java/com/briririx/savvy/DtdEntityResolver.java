package com.briririx.savvy;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Maps DTD URLs to embedded resources so they
 * are not fetched over the network.
 */
class DtdEntityResolver implements EntityResolver
{
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		// Matches on systemId only; publicId is ignored.
		for (int i = 0; i < XmlHelper.dtdMappings.length; i++)
			if (XmlHelper.dtdMappings[i][0].equals(systemId))
				return new InputSource(XmlHelper.class.getClassLoader().getResourceAsStream(XmlHelper.dtdMappings[i][1]));
		return new InputSource(new StringReader(""));
	}
}
