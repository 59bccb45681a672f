/*
 * Describes a city entry with a name, coordinates, area name and id, and sortLetters. Coordinates
 * are strings, so code using them as numbers must parse lat and lng first. sortLetters is set by
 * the caller, not derived here from cityName.
 */
package com.dalbelix.bean;

public class CityBean {
    private String cityName;
    private String lat;
    private String lng;
    private String areaName;
    private String areaId;
    private String sortLetters;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
