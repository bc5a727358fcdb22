package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

/**
 * Expands one token of a text-export script line on the event thread. "$" tokens name a field of
 * the device or of the current parameter; any other token is copied as it is.
 */
class TokenExpander implements Runnable {

    TokenExpander(String token, StringBuffer line, Device device, Parameter parameter, String notDefaultMarker) {
        this.token = token;
        this.line = line;
        this.device = device;
        this.parameter = parameter;
        this.notDefaultMarker = notDefaultMarker;
    }

    public void run() {
        if (token.equals("$DEVICE")) {
            line.append(device.getDisplayName());
        } else if (parameter != null && token.equals("$ID")) {
            line.append(parameter.id);
        } else if (parameter != null && token.equals("$NAME")) {
            line.append(parameter.getName());
        } else if (parameter != null && token.equals("$VALUE")) {
            line.append(parameter.getValueText());
        } else if (parameter != null && token.equals("$UNITS")) {
            line.append(parameter.getUnit());
        } else if (parameter != null && token.equals("$DEFAULT")) {
            line.append(parameter.formatValue(parameter.getDefaultValue()));
        } else if (parameter != null && token.equals("$NOT_DEFAULT")) {
            // the marker flags a parameter whose value differs from its default
            if (!parameter.isAtDefault())
                line.append(notDefaultMarker);
        } else {
            line.append(token);
        }
    }

    private final String token;
    private final StringBuffer line;
    private final Device device;
    private final Parameter parameter;
    private final String notDefaultMarker;
}
