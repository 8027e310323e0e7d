package com.valmebex.hotshots;

import java.util.function.IntFunction;

/**
 * Array generator for a stream toArray call; the size comes from the stream.
 */
final class SecretMessageArrayFactory implements IntFunction {
    private final Object handleApply(int size) {
        return SecretMessageActivity.access$3200(size);
    }

    public SecretMessageArrayFactory() {
    }

    @Override
    public final Object apply(int size) {
        return this.handleApply(size);
    }
}
