package com.briririx.savvy.connections;

/**
 * A helper view of the SFD editor's selection; refreshed when the page filter changes, disposed
 * with the editor.
 */
interface SelectionHandler {

  void refresh();

  void dispose();
}
