package com.lannefen.uploader.gui.message;

import com.lannefen.uploader.config.UploadSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.PriorityQueue;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows queued messages one at a time. The panel calls actionPerformed on dismissal, which shows
 * the next message.
 */
public final class MessageController implements ActionListener {
    private UploadSettings context;
    private PriorityQueue queue;
    /**
     * Package-visible so ShowMessageTask can reach it.
     */
    MessageBarPanel panel;
    private boolean enabled;

    public MessageController(UploadSettings context) {
        this.context = context;
        this.queue = new PriorityQueue();
        this.enabled = true;
    }

    public final JComponent getPanel() {
        // Created lazily, but processQueue and clear dereference panel, so getPanel must run
        // before anything is posted.
        if (this.panel == null) {
            this.panel = new MessageBarPanel(this, this.context);
        }

        return this.panel;
    }

    public final void actionPerformed(ActionEvent event) {
        this.processQueue();
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (this.enabled) {
                // Re-enabling shows whatever queued up while disabled.
                this.processQueue();
            }

        }
    }

    private void enqueue(Message message) {
        // Empty text is never queued, but it still triggers processing.
        if (message.isEmpty()) {
            this.processQueue();
        } else {
            synchronized (this.queue) {
                this.queue.add(message);
            }

            this.processQueue();
        }

    }

    public final void clear() {
        this.queue.clear();
        this.panel.dismiss();
    }

    public final void postMessage(String text) {
        this.enqueue(new Message(100, text, this.context.messageBackground.getValue(), 5000));
    }

    public final void postInfo(String text) {
        // Info has the lowest value, so it shows first, and it stays up for 10 seconds.
        this.enqueue(new Message(1, text, this.context.infoBackground.getValue(), 10000));
    }

    public final void postCannotAddFile(String text) {
        this.enqueue(new CannotAddFileMessage(text, this.context.cannotAddFileText.getValue(), this.context.cannotAddFileBackground.getValue()));
    }

    // Shows the next queued message, folding in any following ones that can be merged with it.
    private void processQueue() {
        Message next = null;
        // While disabled or while a message is showing, messages stay queued. The bar is taken
        // under the lock, so a message posted at the same moment from another thread waits its turn.
        synchronized (this.queue) {
            if (this.enabled && !this.panel.isActive()) {
                if ((next = (Message) this.queue.poll()) != null) {
                    // Only messages at the head of the priority order are merged, and merging
                    // stops at the first one that can't be merged.
                    while (!this.queue.isEmpty() && next.canMerge((Message) this.queue.peek())) {
                        next.merge((Message) this.queue.poll());
                    }

                    this.panel.active = true;
                }
            }
        }

        // Shown after the lock is released: off the event thread this waits for the display, and
        // the event thread may need the lock meanwhile. Any exception from invokeAndWait is ignored.
        if (next != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                this.panel.showMessage(next);
            } else {
                try {
                    SwingUtilities.invokeAndWait(new ShowMessageTask(this, next));
                } catch (Exception e) {
                }
            }
        }

    }
}
