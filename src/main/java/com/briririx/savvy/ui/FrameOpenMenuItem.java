package com.briririx.savvy.ui;

import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Parameter;

/**
 * Menu item that opens a parameter's URL in the front frame or in a new one, depending on the
 * modifiers held.
 */
public class FrameOpenMenuItem extends DMenuItem {

    private Parameter parameter;
    private UrlDeviceContext context;
    
	public FrameOpenMenuItem(String label, Parameter parameter, UrlDeviceContext context) {
		super(label);
        this.parameter = parameter;
        this.context = context;
//      set disabled if parameter not available
        setEnabled(!parameter.device.isOffline());
	}

    /** Plain Open: load into the front frame
     */
    @Override
	void performAction() {
        AbstractFrame here = WindowManager.get().getFrontFrame();
        here.openUrl(context.getUrl(), context);                    // here WE load the new
        // The parameter is shown only after openUrl, since it must be present in the loaded page.
        here.showParameter(parameter);                              // after the load
    }
	
	/** Ctrl pressed? pop up a separate new instance
     */
    @Override
	void performCtrlAction() {
        AbstractFrame there = WindowManager.newFrame(WindowManager.get().getFrontFrame());
        there.openUrl(context.getUrl(), context);
        there.showParameter(parameter);         
    }
    
	/** Ctrl-Shift pressed? open up a new instance, keeping the current frame in front
     */
    @Override
	void performCtrlShiftAction() {
        AbstractFrame here = WindowManager.get().getFrontFrame();
        AbstractFrame there = WindowManager.newFrame(here);
        // The new frame is created first, then the original is raised back so it stays in front
        // while the new one loads.
        here.toFront();
        there.openUrl(context.getUrl(), context);
        there.showParameter(parameter);
    }

}
