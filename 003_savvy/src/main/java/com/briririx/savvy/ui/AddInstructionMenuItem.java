/*
 * Menu entry that creates a new instruction of a given class by reflection and passes it to the
 * editor. The constructor builds one instance only to label the item with that instance's
 * description. Each activation builds another instance.
 */
package com.briririx.savvy.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class AddInstructionMenuItem extends DMenuItem {
  
  private Class instructionClass;
  private EditorController editor;

  AddInstructionMenuItem(Class instructionClass, EditorController editor) 
    throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException
  {
    this.instructionClass = instructionClass;
    this.editor = editor;
    // The label comes from a live instance, so any reflection failure here aborts construction of
    // the menu item.
    setText("Add: " + createInstruction().describe());
    
    
  }

  @Override
  void activate()
    throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException
  {
    editor.addInstruction(createInstruction());
  }
  
  private Instruction createInstruction() 
    throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException 
  {
    GeneralProgrammerEditor model = editor.getModel();
    // instructionClass must declare a constructor that takes exactly one GeneralProgrammerEditor;
    // otherwise NoSuchMethodException propagates to the caller.
    Constructor c = instructionClass.getDeclaredConstructor(new Class[] { GeneralProgrammerEditor.class });  
    return (Instruction)c.newInstance(new Object[] { model });
  }

}
