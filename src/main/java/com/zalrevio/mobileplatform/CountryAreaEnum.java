/*
 * Lists two regions with their phone dialing prefixes, read through value().
 */
package com.zalrevio.mobileplatform;

public enum CountryAreaEnum {

    Chinese("+86"),
    Hongkong("+852");

    private CountryAreaEnum(String value){
        this.value = value;
    }

    private String value = "";

    public String value(){
        return value;
    }
}
