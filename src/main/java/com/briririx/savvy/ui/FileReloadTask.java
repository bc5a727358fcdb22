/*
 * Event-thread task that reloads the editor's current file through its URL and logs any failure
 * instead of throwing it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class FileReloadTask implements Runnable {
	final FileEditorFrame editor;
	FileReloadTask(FileEditorFrame editor) {
		this.editor = editor;
	}
	public void run() {
		try {
			editor.reloadUrl(editor.file.toURI().toURL());
		} catch (Exception x) {
			Toolbox.logException(x);
		}
	}
}
