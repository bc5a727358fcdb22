/*
 * Lets a model object print its own XML to a writer.
 */
package com.briririx.savvy.model;

import java.io.PrintWriter;

public interface XmlWritable {

	void writeXml(PrintWriter w);
	
}
