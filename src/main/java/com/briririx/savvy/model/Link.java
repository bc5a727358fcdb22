/*
 * Holds one integer code; toString prints code 5 as " -> 5".
 */
package com.briririx.savvy.model;

public class Link
{
   protected int code;
   
   protected Link(int c)
   {
      code = c;
   }
   
   @Override
   public String toString()
   {
      return " -> " + code;
   }
      
}
