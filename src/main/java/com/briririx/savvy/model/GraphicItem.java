/*
 * Places a named function block graphic and writes it as XML.
 */
package com.briririx.savvy.model;

public interface GraphicItem extends XmlWritable, GraphicPlacement, Named {
	FunctionBlock getItem();	
}
