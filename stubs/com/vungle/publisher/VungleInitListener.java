package com.vungle.publisher;

/**
 * Stand-in for Vungle's SDK, an ad service: the answer to init.
 */
public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
