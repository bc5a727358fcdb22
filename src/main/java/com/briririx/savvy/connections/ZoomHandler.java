package com.briririx.savvy.connections;

/**
 * A helper view of the SFD editor's zoom; refreshed when the filter changes, disposed with the
 * editor.
 */
interface ZoomHandler {

  void refresh();

  void dispose();
}
