/*
 * Stand-in for the Baidu map SDK's my-location dot data (position, heading, accuracy). The stand-in
 * draws no dot, so the builder keeps none of them.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

    public static class Builder {
        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
