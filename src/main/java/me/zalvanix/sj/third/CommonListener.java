/*
 * Callback pair: onSuccess receives a result string, while onFailure carries no detail.
 */
package me.zalvanix.sj.third;

public interface CommonListener {
    void onSuccess(String result);

    void onFailure();
}
