package com.briririx.savvy.ui;

import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;

/**
 * only show boxes for devices whose program has blocks matching 290
 */

public class SpectrumPresentFilter extends DeviceFilter {

   @Override
   public boolean accepts( Device d ) {
       BlockContainer program = d.getProgram();
       // Accepts a device whose program contains at least one block matching 290; devices with no
       // program are rejected.
       return program != null && ! program.findBlocks( new double[]{ 290 } ).isEmpty();
   }

}
