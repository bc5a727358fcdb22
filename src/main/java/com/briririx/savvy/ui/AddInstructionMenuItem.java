package com.briririx.savvy.ui;

import java.lang.reflect.InvocationTargetException;

/**
 * Menu item within the instruction menu, which adds a new instruction to the editor.
 */
class AddInstructionMenuItem extends DMenuItem
{
	/**
	 * Creates an AddInstructionMenuItem which inserts an instruction of the specified type into the source code.
	 * @param sub the Instruction sub-type to create.
	 */
	AddInstructionMenuItem(Class sub, EditorHost host) throws IllegalAccessException, 
		InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		type = sub;
		this.host = host;
		// Builds a throwaway instance just to read its label, so every subtype needs a cheap
		// constructor.
		setText("Add: " + createInstruction().getLabel());
	}

	@Override
	void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		host.addInstruction(createInstruction());
	}

	private Instruction createInstruction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		// Every subtype needs a declared constructor taking a GeneralProgrammerEditor; reflection
		// failures propagate to the caller.
		return (Instruction)type.getDeclaredConstructor(new Class[] {GeneralProgrammerEditor.class }).newInstance(new Object[] {host.getEditor()});
	}	

	private Class type;
	private EditorHost host;

}
