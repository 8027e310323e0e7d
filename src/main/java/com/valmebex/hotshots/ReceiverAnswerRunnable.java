package com.valmebex.hotshots;

/**
 * Runnable that runs the ReceiverAnswerActivity answer update; fields are typed Object and only
 * cast when run.
 */
final class ReceiverAnswerRunnable implements Runnable {
    private final Object handler;
    private final Object activity;

    private final void handleRun() {
        ((ReceiverAnswerActivity.UpdateAnswerHandler) this.handler)._lambda$_com_valmebex_hotshots_ReceiverAnswerActivity$UpdateAnswerHandler_lambda$0((ReceiverAnswerActivity) this.activity);
    }

    /**
     * A handler or activity of the wrong type fails with ClassCastException in run, not here.
     */
    public ReceiverAnswerRunnable(Object handler, Object activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
