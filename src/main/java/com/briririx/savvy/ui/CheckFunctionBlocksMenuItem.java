/*
 * A debug check that, for each parameter in ascending id order, looks up the graphics URL of its
 * group's block type. It prints each parameter whose URL is not among the DVG files that Toolbox
 * offers for it. Output goes to standard output, framed by start and end lines.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterMap;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("serial")
public class CheckFunctionBlocksMenuItem extends DMenuItem {

	private Device device;

	public CheckFunctionBlocksMenuItem(Device device) {
		super("Check function blocks against DVG's");
		this.device = device;
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void performAction() throws MalformedURLException, URISyntaxException {
		System.out.println("starting test...");
		ParameterMap parameterMap = device.getParameterMap();
		ArrayList<Integer> parameterIds
			= new ArrayList<Integer>(parameterMap.getParameterIds());
		// The ids are sorted so that the report lists parameters in ascending id order, since the
		// map's own order is not relied on.
		Collections.sort(parameterIds);
		for (int pid: parameterIds) {
			Parameter parameter = device.getParameter(pid);
			// A table parameter has no function block to check.
			if (parameter.group == null) continue;
			UrlDeviceContext[] dvgChoices = Toolbox.getDvgFiles(parameter);
			// The resource key of the group's block type gives the graphics file this parameter is
			// expected to be drawn from.
			URL resolved = Toolbox.graphicsUrl(parameter.group.blockType.getResourceKey());
			boolean ok = false;
			// A match on any candidate sets ok, so an empty candidate array always leads to the
			// parameter being reported.
			for (UrlDeviceContext context: dvgChoices) {
				if (context.getUrl().equals(resolved)) {
					ok = true;
				}
			}
			if (! ok) {
				System.out.println(parameter + " is not contained in " + resolved);
			}
		}
		System.out.println("test complete");
	}

}
