/*
 * Carries one message to the event thread, where the controller's invokeAndWait runs it to show
 * the message on the controller's bar.
 */
package com.lannefen.uploader.gui.message;

final class ShowMessageTask implements Runnable {
    private Message message;
    private MessageController controller;

    ShowMessageTask(MessageController controller, Message message) {
        this.controller = controller;
        this.message = message;
    }

    public final void run() {
        this.controller.panel.showMessage(this.message);
    }
}
