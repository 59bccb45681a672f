/* Stand-in for the Baidu Map SDK's LogoPosition: where the map logo sits. */
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionRightTop
}
