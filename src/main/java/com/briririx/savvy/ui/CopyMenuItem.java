/*
 * Copies one Instruction to the system clipboard, with the platform shortcut plus C as
 * accelerator; the instruction itself is the Transferable.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Menu item that copies an instruction via the system clipboard.
 */
class CopyMenuItem extends DMenuItem
{
	CopyMenuItem(Instruction instruction, EditorHost host)
	{
		super(Toolbox.getString("GPE_COPY_INSTR"));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, AbstractFrame.shortcutMask));
		this.instruction = instruction;
		this.host = host;
	}
	
	@Override
	void performAction()
	{
		// The host is passed as ClipboardOwner, so it is the one notified when other content
		// replaces this instruction.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(instruction, host);
	}
	
	private Instruction instruction;
	private EditorHost host;

}
