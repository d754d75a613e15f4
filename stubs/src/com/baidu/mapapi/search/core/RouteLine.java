/*
 * Stand-in for the Baidu search SDK's route: ends, length in metres, time in seconds.
 */
package com.baidu.mapapi.search.core;

/**
 * Unlike Baidu's RouteLine, which also gives its steps through getAllStep, this stub keeps only
 * the two ends, the length and the time.
 */
public class RouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;

    protected RouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
