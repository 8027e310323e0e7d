/*
 * Wraps a call to SecretMessageActivity.UpdateAnswerHandler.showProgressDialog, with the stored
 * activity, in a Runnable so it can be handed to any API that takes one.
 */
package com.valmebex.hotshots;

/**
 * Runnable that runs the SecretMessageActivity answer update.
 */
final class SecretMessageAnswerRunnable implements Runnable {
    private final SecretMessageActivity.UpdateAnswerHandler handler;
    private final SecretMessageActivity activity;

    /**
     * The handler and activity are fixed at construction, so every run repeats the same call on
     * the same pair.
     */
    private final void handleRun() {
        this.handler.showProgressDialog(this.activity);
    }

    public SecretMessageAnswerRunnable(SecretMessageActivity.UpdateAnswerHandler handler, SecretMessageActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
