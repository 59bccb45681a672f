/*
 * Holds two string parameters, paramOne and paramFour, with plain getters and setters.
 */
package com.dalbelix.bean;

public class LevelBean {
    private String paramOne;
    private String paramFour;

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamFour() {
        return paramFour;
    }

    public void setParamFour(String paramFour) {
        this.paramFour = paramFour;
    }
}
