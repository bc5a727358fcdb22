package com.briririx.savvy.model;

import com.briririx.savvy.panel.TitledPanel;

/**
 * Provides access to a TitledPanel entity.
 */
public interface PanelHolder {
	/**
	 * May return whatever the implementation holds. No null rule is stated here.
	 */
	public TitledPanel getPanel();
}
