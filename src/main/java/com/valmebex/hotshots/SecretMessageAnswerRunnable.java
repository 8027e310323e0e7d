package com.valmebex.hotshots;

/**
 * Runnable that runs the SecretMessageActivity answer update; fields are typed Object and only
 * cast when run, not when built.
 */
final class SecretMessageAnswerRunnable implements Runnable {
    private final Object handler;
    private final Object activity;

    private final void handleRun() {
        ((SecretMessageActivity.UpdateAnswerHandler) this.handler)._lambda$_com_valmebex_hotshots_SecretMessageActivity$UpdateAnswerHandler_lambda$0((SecretMessageActivity) this.activity);
    }

    /**
     * A handler or activity of the wrong type fails with ClassCastException in run, not here.
     */
    public SecretMessageAnswerRunnable(Object handler, Object activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        handleRun();
    }
}
