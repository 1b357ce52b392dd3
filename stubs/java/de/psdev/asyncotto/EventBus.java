/*
 * Stand-in for de.psdev.asyncotto (an event bus library served by no registry), written from the
 * app's calls: post, register, unregister. OttoEventBus backs it with Otto (com.squareup:otto).
 */
package de.psdev.asyncotto;

/**
 * An event bus whose events may be posted from any thread; subscribers get them on the main
 * thread.
 */
public interface EventBus {

    void post(Object event);

    void register(Object subscriber);

    void unregister(Object subscriber);
}
