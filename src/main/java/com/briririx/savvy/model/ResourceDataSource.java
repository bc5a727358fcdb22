package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

public class ResourceDataSource implements DataSource {

	private final String displayName;
	private final String resourcePath;

	/**
	 * @param name
	 *            the name key to display
	 * @param resourcePath
	 *            the path of the resource, loaded through the class loader of the Device class
	 */
	protected ResourceDataSource(String name, String resourcePath) {
		this.displayName = name;
		this.resourcePath = resourcePath;
	}

	@Override
	public String getName() {
		try {
			// If resolving fails, the error is reported and the raw key is returned instead.
			return Toolbox.resolveName(displayName);
		} catch (Exception e) {
			Toolbox.reportException(e);
			return displayName;
		}
	}

	@Override
	public InputStream openStream() {
		// ClassLoader paths take no leading slash. A missing resource gives null, not an
		// exception.
		return Device.class.getClassLoader().getResourceAsStream(resourcePath);
	}

}
