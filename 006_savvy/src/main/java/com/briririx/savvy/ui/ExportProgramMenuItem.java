package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the program of a parameter as text (ParamType.getText), ready to copy; the counterpart of
 * ImportProgramMenuItem.
 */
public class ExportProgramMenuItem extends DMenuItem {
    private final ParamType target;
    private final Parameter parameter;
    private final MouseEvent event;

    public ExportProgramMenuItem(ParamType target, Parameter parameter, MouseEvent event, boolean enable) {
        super(Toolbox.getString("MENU_EXPORT_PROGRAM"));
        this.target = target;
        this.parameter = parameter;
        this.event = event;
        setEnabled(enable);
    }

    @Override
    void performAction() {
        try {
            JTextArea text = new JTextArea(target.getText(parameter));
            text.setLineWrap(true);
            text.setColumns(40);
            text.setEditable(false);
            JOptionPane.showMessageDialog(ViewUtils.getFrame((ComponentEvent) event), new JScrollPane(text),
                    Toolbox.getString("TITLE_EXPORT_PROGRAM"), JOptionPane.PLAIN_MESSAGE);
        } catch (Exception e) {
            Toolbox.showError(e);
        }
    }
}
