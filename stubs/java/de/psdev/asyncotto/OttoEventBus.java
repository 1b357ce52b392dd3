/*
 * Stand-in for de.psdev.asyncotto (an event bus library served by no registry), written from the
 * app's calls: post, register, unregister. OttoEventBus backs it with Otto (com.squareup:otto).
 */
package de.psdev.asyncotto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * An Otto bus that delivers on the main thread whatever thread posts.
 */
public class OttoEventBus implements EventBus {

    private final Bus bus;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OttoEventBus(final String name) {
        this.bus = new Bus(ThreadEnforcer.ANY, name);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(() -> bus.post(event));
        }
    }

    @Override
    public void register(final Object subscriber) {
        bus.register(subscriber);
    }

    @Override
    public void unregister(final Object subscriber) {
        bus.unregister(subscriber);
    }

    @Override
    public String toString() {
        return bus.toString();
    }
}
