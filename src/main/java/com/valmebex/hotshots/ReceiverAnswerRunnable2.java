package com.valmebex.hotshots;

/**
 * Same as ReceiverAnswerRunnable; fields stay Object and are only cast to the handler and activity
 * types when run, not when built.
 */
final class ReceiverAnswerRunnable2 implements Runnable {
    private final Object handler;
    private final Object activity;

    private final void handleRun() {
        ((ReceiverAnswerActivity.UpdateAnswerHandler) this.handler)._lambda$_com_valmebex_hotshots_ReceiverAnswerActivity$UpdateAnswerHandler_lambda$0((ReceiverAnswerActivity) this.activity);
    }

    /**
     * A handler or activity of the wrong type fails with ClassCastException in run, not here.
     */
    public ReceiverAnswerRunnable2(Object handler, Object activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.handleRun();
    }
}
