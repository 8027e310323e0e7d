package com.valmebex.hotshots;

import java.util.function.Function;

/**
 * Same mapping as SecretMessageStripFunction; a non-String element throws ClassCastException.
 */
final class SecretMessageStripFunction2 implements Function {
    private final Object handleApply(Object input) {
        return SecretMessageActivity.stripSuperfluous((String)input);
    }

    public SecretMessageStripFunction2() {}

    @Override
    public final Object apply(Object input) {
        return this.handleApply(input);
    }
}
