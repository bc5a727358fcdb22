package com.briririx.savvy.ui;

import java.util.HashMap;

/** Components that implement this interface react to 
 *  Instruction-related events by refreshing their display.
 *  To receive such changes, an object must be explicitly
 *  registered as an instruction listener with an
 *  event-sending object using <tt>registerListener</tt>.
 */
  
interface Refreshable {
  
  /**
   * The map carries the context of the change; GotoStateLabel ignores it.
   */
  public void refresh(HashMap domain);
  
}
