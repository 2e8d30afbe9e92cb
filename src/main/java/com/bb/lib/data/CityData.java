/*
 * Holds a city name and its pinyin. The no-argument constructor leaves both null for filling
 * through setters, and the two-argument one sets both at once.
 */
package com.bb.lib.data;

/**
 * 城市：名字和拼音。
 */
public class CityData {
    private String name;
    private String pinyin;

    public CityData() {
    }

    public CityData(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
