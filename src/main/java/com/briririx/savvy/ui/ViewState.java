package com.briririx.savvy.ui;

import com.briririx.savvy.connections.PanelState;
import com.briririx.savvy.connections.RenderContext;

//  Record the view state of a panel so it can be restored later
public class ViewState {
  /** Current zoom factor */
  double zoom;

  /** Current scrolling offset X */
  double offsetX;
  
  /** Current scrolling offset Y */
  double offsetY;
  
  /**
   * Stays null when the panel had no model at capture; restoreViewState then leaves the model's
   * state alone.
   */
  PanelState panelState = null;

  
  /**
   * Copies the panel's zoom and offsets as they are now; later panel changes do not affect this
   * record.
   */
  ViewState(ZoomPanel pPanel) {
    zoom = pPanel.zoom;
    offsetX = pPanel.offsetX;
    offsetY = pPanel.offsetY;
    RenderContext model = pPanel.getModel();
    if(model != null)
      panelState = model.saveState();
  }
}
