package com.valmebex.hotshots;

/**
 * Same call as SecretMessageAnswerRunnable; fields stay Object and are only cast to the handler
 * and activity types when run.
 */
final class SecretMessageAnswerRunnable2 implements Runnable {
    private final Object handler;
    private final Object activity;

    private final void handleRun() {
        ((SecretMessageActivity.UpdateAnswerHandler) this.handler)._lambda$_com_valmebex_hotshots_SecretMessageActivity$UpdateAnswerHandler_lambda$0((SecretMessageActivity) this.activity);
    }

    /**
     * A handler or activity of the wrong type fails with ClassCastException in run, not here.
     */
    public SecretMessageAnswerRunnable2(Object handler, Object activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
