/*
 * Three device access levels: read and write, read only, write only.
 */
package com.norrador.bevywiseplatform_connector;

public enum DevicePermissions {
	READ_WRITE, READ, WRITE;
}
