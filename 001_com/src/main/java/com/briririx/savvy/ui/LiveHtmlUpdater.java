package com.briririx.savvy.ui;

/**
 * Event-thread task that copies the editor's latest text into the results viewer.
 */
class LiveHtmlUpdater implements Runnable {
    final LiveHtmlEditorMenuItem editor;

    LiveHtmlUpdater(LiveHtmlEditorMenuItem editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        ResultsDialog.updateContent(editor.lastText);
    }
}
