/*
 * Runs device discovery from a local file, labelled with the file's name only and passed on as a
 * file URL.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.AddressUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@SuppressWarnings("serial")
public class OpenFileMenuItem extends DMenuItem {

	private File file;
	
	public OpenFileMenuItem(File file) {
		super(file.getName());
		this.file = file;
	}

	@Override
	void performAction()
			throws IOException, ParserConfigurationException, SAXException {
		// IOException, ParserConfigurationException and SAXException from reading and parsing the
		// file are passed to the caller.
		AddressUtils.discoverFromUrl(file.toURI().toURL());
	}

}
