/*
 * A node in the editor tree reports its kind, its instruction and whether it is the root.
 */
package com.briririx.savvy.ui;

public interface EditorNode
{
	NodeKind getKind();
	
	Instruction getInstruction();
	
	boolean isRoot();
}
