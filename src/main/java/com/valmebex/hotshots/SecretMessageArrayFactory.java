/*
 * Supplies String arrays of a requested size by delegating to
 * SecretMessageActivity.newStringArray, in the IntFunction form that Stream.toArray expects.
 */
package com.valmebex.hotshots;

import java.util.function.IntFunction;

final class SecretMessageArrayFactory implements IntFunction<String[]> {
    private final String[] handleApply(int size) {
        return SecretMessageActivity.newStringArray(size);
    }

    public SecretMessageArrayFactory() {
    }

    @Override
    public final String[] apply(int size) {
        return this.handleApply(size);
    }
}
