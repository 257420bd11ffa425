/*
 * Pairs the playback-thread handler with the analytics dispatcher, so tasks that post to that
 * thread and report analytics share one immutable holder.
 */
package app.accessibility;

import analytics.AnalyticsDispatcher;

import common.HandlerWrapper;

/** The playback-thread side of the engine as the grab-bag tasks reach it (Media3 ExoPlayerImplInternal). */
public final class PlayerInternal {
    public final AnalyticsDispatcher analyticsDispatcher;
    public final HandlerWrapper handler;

    public PlayerInternal(AnalyticsDispatcher analyticsDispatcher, HandlerWrapper handler) {
        this.analyticsDispatcher = analyticsDispatcher;
        this.handler = handler;
    }
}
