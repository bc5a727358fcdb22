/*
 * Pairs a Parameter with its raw bytes in final fields, storing the array as passed.
 */
package com.briririx.savvy.model;

public class ParameterValue
{
   public final Parameter parameter;
   public final byte[] data;
   
   public ParameterValue(Parameter p, byte[] bytes)
   {
      this.parameter = p;
      this.data = bytes;
   }
}
