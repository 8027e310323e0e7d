package com.valmebex.hotshots.util;

/**
 * Shared constants for the screens that implement it.
 */
public interface AppConstants {
}
