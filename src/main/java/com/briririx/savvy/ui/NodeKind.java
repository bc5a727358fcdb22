package com.briririx.savvy.ui;

/**
 * Kinds of node in the program editor's tree.
 */
public enum NodeKind
{
	INSTRUCTION
}
