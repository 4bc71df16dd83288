/*
 * Empty interface that declares no methods.
 */
package com.bridanor.common.http;

public interface HttpTaskListener {
}
