package com.valmebex.hotshots.http;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class deals with caching messages when a process is paused
 *
 */
public abstract class PauseHandler extends Handler  {

    private boolean paused;
    private final List<Message> messageQueueBuffer = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * Resume processing and resend the cached messages
     */
    public final synchronized void resume() {
        paused = false;
        // Queued messages are taken out in FIFO order and handed back to the handler. Because
        // paused is already false, they go on to processMessage.
        while (messageQueueBuffer.size() > 0) {
            Message msg = messageQueueBuffer.get(0);
            messageQueueBuffer.remove(0);
            sendMessage(msg);
        }
    }

    /**
     * Pause processing incoming messages and instead cache them
     */
    public final synchronized void pause() {
        paused = true;
    }

    /**
     * Store or handle the message
     */
    public final synchronized void handleMessage(Message msg) {
        // Handler.handleMessage does nothing by default, so this call has no effect here.
        super.handleMessage(msg);
        if (paused) {
            // While paused, a message is buffered when storeMessage keeps it. It is copied, because
            // the system recycles the original after handleMessage returns.
            if (storeMessage(msg)) {
                Message msgCopy = new Message();
                msgCopy.copyFrom(msg);
                messageQueueBuffer.add(msgCopy);
            }
        }
        else {
            processMessage(msg);
        }
    }

    /**
     * A subclass should implement this to process/handle the message
     * 
     * @param msg the message to process
     */
    protected abstract void processMessage(Message msg);

    /**
     * A subclass should implement this to store the message. Return true if
     * message was stored and a copy of it made. Return false when the message
     * was not saved and is no longer required.
     * 
     * @param msg the message to maybe store
     * @return true if message was stored, false otherwise
     */
    protected abstract boolean storeMessage(Message msg);
}
