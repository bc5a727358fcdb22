package com.briririx.savvy.model;

import java.net.InetAddress;

/**
 * Information about a connection: its parameter, address, port,
 * values and display settings.
 */

public interface ConnectionInfo extends XmlWritable
{

	/** 
	 * @return the parameter of this connection, or
	 * <code>null</code> if none
	 */
	Parameter getParameter();
	
	/** @return the address of the connection */
	InetAddress getAddress();
	
	/** @return the connection's port */
	int getPort();
	
	/** @return the connection's key*/
	ConnKey getKey();
	
	/** @return the value at index */
	double getValueAt(int index);
	
	/** @param value the value to set at index */
	void setValueAt(int index, double value);

	/** @return true if the connection is active */
	boolean isActive();
	
	/**
	 * Sets whether the connection is active; isActive() reports the same flag.
	 */
	void setActive(boolean state);
	
	/**
	 * @return the x offset
	 */
	double getOffsetX();
	
	/**
	 * @return the y offset
	 */
	double getOffsetY();
	
	/**
	 * Sets both offsets together; getOffsetX/getOffsetY return them.
	 */
	void setOffset(double x, double y);
	
	/**
	 * @return the x scale
	 */
	double getScaleX();

	/**
	 * @return the y scale
	 */
	double getScaleY();
	
	/**
	 * Sets both scales together; getScaleX/getScaleY return them.
	 */
	void setScale(double x, double y);
	
	/*
	 * when setVisible(true) this connection info should be shown;
	 * when setVisible(false) it should not.
	 */
	 
	void setVisible(boolean state);
	/**
	 * Reports the state last given to setVisible.
	 */
	boolean isVisible();
}
