/*
 * A connection between two parameter ids of one project. Parameters and delay are looked up from
 * the project on each call, and executing the link records the source-to-target default in the
 * project.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

public class LinkImpl extends Connection {

    Project project;

    int source, target;

    public LinkImpl(Project project, int sp, int tp) {
        this.project = project;
        source = sp;
        target = tp;
    }

    @Override
    public double getDelay() {
        return project.getDelay();
    }

    @Override
    public Parameter getSourceParameter() {
        return project.getParameter(source);
    }

    @Override
    public Parameter getTargetParameter() {
        return project.getParameter(target);
    }

    @Override
    public void writeDetails(Device device, PrintWriter w) {
    }



    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LinkImpl)) return false;
        LinkImpl lnk = (LinkImpl)o;

        // Equal only for the same project, by its equals, and the same source and target ids.
        // Direction matters, so a link from a to b differs from one from b to a.
        if (!lnk.project.equals(project)) return false;

        if (lnk.source != source)  return false;
        if (lnk.target != target) return false;
        return true;
    }


    @Override
    public void executeImpl() {
        Device device = project.getDevice();
        // Registers with the device's macros first, when the device has any, and then stores the
        // link as the project default.
        if (device.hasMacros())
            device.getMacros().registerConnection(this);
        project.setDefault(source, target);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSourceParameter());
        sb.append(" -> ");
        sb.append(getTargetParameter());
        sb.append(Toolbox.getString("FBE_CONN"));
        return sb.toString();
    }

    @Override
    public boolean isActive()
    {
        return true;
    }
}
