/*
 * Two-value enum that tells a seller role from a buyer role.
 */
package com.dalbelix.bean;

public enum UseType {

	seller,
	buyer
}
