/*
 * Stand-in for the android-networking library (outside code that no registry serves).
 */
package com.androidnetworking.common;

public enum Priority {
	LOW, MEDIUM, HIGH, IMMEDIATE
}
