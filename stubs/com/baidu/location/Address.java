// Stand-in for the map SDK's Address (no registry serves it): the postal address that comes with a BDLocation.
package com.baidu.location;

public final class Address {
    public final String address;
    final String city;
    final String cityCode;
    final String district;
    final String street;

    Address(String address, String city, String cityCode, String district, String street) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
    }
}
