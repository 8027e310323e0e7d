/*
 * Wraps ReceiverAnswerActivity.UpdateAnswerHandler.showProgressDialog, called with the stored
 * activity, in a Runnable so it can be passed to any API that takes one.
 */
package com.valmebex.hotshots;

/**
 * Runnable that runs the ReceiverAnswerActivity answer update.
 */
final class ReceiverAnswerRunnable implements Runnable {
    private final ReceiverAnswerActivity.UpdateAnswerHandler handler;
    private final ReceiverAnswerActivity activity;

    /**
     * Nothing happens at construction; the handler is called only when run is invoked, on that
     * caller's thread.
     */
    private final void handleRun() {
        this.handler.showProgressDialog(this.activity);
    }

    public ReceiverAnswerRunnable(ReceiverAnswerActivity.UpdateAnswerHandler handler, ReceiverAnswerActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
