// Stand-in for the location SDK's Address (no registry serves it): the postal address that comes with a BDLocation.
package com.baidu.location;

public final class Address {
    public final String address;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String street;

    Address(String address, String city, String cityCode, String district, String street) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
    }
}
