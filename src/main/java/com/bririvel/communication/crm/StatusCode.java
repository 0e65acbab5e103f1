/*
 * Values for the JSON "status" field; the response classes start at UNKNOWN.
 */
package com.bririvel.communication.crm;

public enum StatusCode {
    ok, error, UNKNOWN
}
