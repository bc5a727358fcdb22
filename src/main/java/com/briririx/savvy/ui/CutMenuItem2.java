/*
 * Cuts an instruction by putting it on the system clipboard, with the host as owner, and then
 * calling the host's delete, under shortcut plus X.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class CutMenuItem2 extends DMenuItem
{
	CutMenuItem2(Instruction instruction, EditorHost host)
	{
		super(Toolbox.getString("GPE_CUT_INSTR"));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, AbstractFrame.shortcutMask));
		this.instruction = instruction;
		this.host = host;
	}
	
	@Override
	void performAction()
	{
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(instruction, host);
		// Runs only after setContents, so the instruction is already on the clipboard when the
		// host deletes.
		host.delete();
	}
	
	private Instruction instruction;
	private EditorHost host;

}
