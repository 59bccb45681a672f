/* Stand-in for the Baidu Location SDK's Address: the address part of a BDLocation (only the city here). */
package com.baidu.location;

public class Address {
    public final String city;

    private Address(Builder builder) {
        this.city = builder.city;
    }

    public static class Builder {
        private String city;

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Address build() {
            return new Address(this);
        }
    }
}
