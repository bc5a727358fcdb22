package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

import java.io.IOException;
import java.net.URISyntaxException;

public class FeedbackInfoMenuItem extends DMenuItem
{
    private FunctionBlock model;

    public FeedbackInfoMenuItem(FunctionBlock model)
    {
        super(Toolbox.getString("MENU_FB_INFO"));
	this.model = model;
    }

    @Override
    void performAction() throws IOException, URISyntaxException
    {
	// Opens the function block's info page. I/O and URI errors propagate out of performAction.
	model.showInfo();
    }
}
