package com.velvonex.sdk.database.api;

import io.reactivex.functions.Consumer;

/**
 * Receives what a database observable emits.
 */
public interface CustomizeConsumer<T> extends Consumer<T> {
}
