package com.briririx.savvy.ui;

import java.io.File;
import java.net.URI;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Marks every device record of an export file with an import hint ("standard",
 * "device-parameters-only" or "user-data-only"), which decides what a later import applies.
 */
public class MarkExportFileMenuItem extends DMenuItem {

    private final AbstractFrame owner;
    private final String hint;

    public MarkExportFileMenuItem(AbstractFrame owner, String hint, String label) {
        super(label);
        this.owner = owner;
        this.hint = hint;
    }

    @Override
    void performAction() throws TransformerException {
        Document doc = loadDocumentFromChooser(owner);
        if (doc == null)
            return;
        NodeList records = doc.getElementsByTagName("device");
        for (int i = 0; i < records.getLength(); i++) {
            ((Element) records.item(i)).setAttribute("import-hint", hint);
        }
        // the file is rewritten in place, keeping its DOCTYPE
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        if (doc.getDoctype() != null && doc.getDoctype().getSystemId() != null)
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
        t.transform(new DOMSource(doc), new StreamResult(new File(URI.create(doc.getDocumentURI()))));
    }
}
