package com.briririx.savvy;

import java.awt.Component;

/**
 * Empty component with no content of its own.
 */
class BlankComponent extends Component{

}
