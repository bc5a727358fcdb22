/*
 * Resolves DTD references during validated parsing by matching the system id exactly against
 * XmlUtil.dtdMappings and serving the mapped classpath resource; the public id is not used.
 */
package com.briririx.savvy;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class DtdEntityResolver implements EntityResolver {
    @Override
    public InputSource resolveEntity(
        String publicId,
        String systemId)
    {
        for (int i = 0; i < XmlUtil.dtdMappings.length; i++) {
            if (XmlUtil.dtdMappings[i][0].equals(systemId)) {
                return new InputSource(
                    XmlUtil.class.getClassLoader().getResourceAsStream(
                        XmlUtil.dtdMappings[i][1]
                    )
                );
            }
        }
        // An unmatched id gets an empty source, so the parser reads no content for that entity.
        return new InputSource(new StringReader(""));
    }
}
