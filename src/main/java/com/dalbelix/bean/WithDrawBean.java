/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.dalbelix.bean;

public class WithDrawBean {
}
