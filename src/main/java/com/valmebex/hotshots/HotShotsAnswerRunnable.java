/*
 * Wraps a call to showProgressDialog on the given UpdateAnswerHandler, with the stored activity as
 * argument, in a Runnable so it can be handed to any API that takes one.
 */
package com.valmebex.hotshots;

/**
 * Runnable that runs the HotShotsActivity answer update.
 */
final class HotShotsAnswerRunnable implements Runnable {
    private final HotShotsActivity.UpdateAnswerHandler handler;
    private final HotShotsActivity activity;

    /**
     * Runs on whatever thread runs this Runnable, and only when run is called.
     */
    private final void handleRun() {
        this.handler.showProgressDialog(this.activity);
    }

    public HotShotsAnswerRunnable(HotShotsActivity.UpdateAnswerHandler handler, HotShotsActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
