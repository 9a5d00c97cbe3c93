/*
 * Tests MessageController through its MessageBarPanel, finding the bar's label and close button by
 * walking the component tree. Each test gets a new controller with default settings, so the
 * cannot-add text is the default "[count] files cannot be added." The tests cover the slide-open
 * and close behaviour, queuing while disabled, clearing, and posting from two threads at once.
 */
package com.lannefen.uploader.gui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.lannefen.uploader.config.UploadSettings;

public class MessageControllerTest {
    private final MessageController controller = new MessageController(new UploadSettings(new Properties()));
    private final MessageBarPanel panel = (MessageBarPanel) this.controller.getPanel();

    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // The search is depth-first in component order and returns the first match.
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String shown() {
        // null means the bar is not active, so no message is showing.
        return this.panel.isActive() ? find(this.panel, JLabel.class).getText() : null;
    }

    private void close() {
        find(this.panel, AbstractButton.class).doClick();
    }

    @Test
    public void postedMessageSlidesOpenAndTheCloseButtonHidesIt() throws Exception {
        this.controller.postCannotAddFile("Cannot add a.txt");
        assertEquals("Cannot add a.txt", this.shown());
        // Waits up to 100 × 10 ms for the slide animation to reach full height.
        for (int i = 0; i < 100 && this.panel.getPreferredSize().height < this.panel.fullHeight; i++) {
            Thread.sleep(10);
        }
        // A tolerance of 4 pixels allows for the animation's last step.
        assertEquals(this.panel.fullHeight, this.panel.getPreferredSize().height, 4);
        this.close();
        assertNull(this.shown());
        assertEquals(0, this.panel.getPreferredSize().height);
    }

    @Test
    public void queuedMessagesWaitWhileDisabledThenShowInPriorityOrderWithFileMessagesMerged() {
        this.controller.setEnabled(false);
        this.controller.postCannotAddFile("Cannot add a");
        this.controller.postMessage("generic");
        this.controller.postCannotAddFile("Cannot add b");
        this.controller.postInfo("info");
        // While disabled, all four posts only queue.
        assertFalse(this.panel.isActive());
        this.controller.setEnabled(true);
        // The order shown is info, then the generic message, then the merged file message,
        // whatever order they were posted in.
        assertEquals("info", this.shown());
        this.close();
        assertEquals("generic", this.shown());
        this.close();
        // The two cannot-add posts merge into one message, with [count] replaced by 2.
        assertEquals("2 files cannot be added.", this.shown());
        this.close();
        assertNull(this.shown());
    }

    @Test
    public void clearDropsQueuedMessagesAndClosesTheBar() {
        this.controller.postMessage("first");
        this.controller.postMessage("second");
        this.controller.clear();
        assertNull(this.shown());
        this.controller.postMessage("third");
        assertEquals("third", this.shown());
    }

    @Test
    public void aMessagePostedFromAnotherThreadWhileTheEventThreadPostsShowsWithoutHanging() throws Exception {
        Thread worker = new Thread(() -> this.controller.postMessage("from worker"));
        SwingUtilities.invokeLater(() -> {
            // Once the worker waits for this thread to show its message, this thread posts too.
            while (worker.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            this.controller.postMessage("from event thread");
        });
        worker.start();
        // The timeout makes a deadlock fail the test instead of hanging it.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertEquals("from worker", this.shown());
    }
}
