/*
 * Places a named parameter graphic and writes it as XML.
 */
package com.briririx.savvy.model;

public interface ParameterGraphic extends XmlWritable, GraphicPlacement, Named {
	Parameter getParameter();
}
