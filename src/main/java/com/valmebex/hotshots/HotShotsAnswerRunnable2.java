package com.valmebex.hotshots;

/**
 * Same as HotShotsAnswerRunnable; fields stay Object and are only cast to the handler and activity
 * types when run.
 */
final class HotShotsAnswerRunnable2 implements Runnable {
    private final Object handler;
    private final Object activity;

    private final void handleRun() {
        ((HotShotsActivity.UpdateAnswerHandler) this.handler)._lambda$_com_valmebex_hotshots_HotShotsActivity$UpdateAnswerHandler_lambda$0((HotShotsActivity) this.activity);
    }

    /**
     * A handler or activity of the wrong type fails with ClassCastException in run, not here.
     */
    public HotShotsAnswerRunnable2(Object handler, Object activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.handleRun();
    }
}
