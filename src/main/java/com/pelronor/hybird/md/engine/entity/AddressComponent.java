/*
 * Holds an address split into five string fields, each null until assigned.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * md.getAddress 返回的地址组成
 */
public class AddressComponent {
    public String country;
    public String province;
    public String city;
    public String district;
    // 街道和门牌号
    public String street;
}
