/*
 * Declares an empty final class with no fields or methods.
 */
package com.cyvelor.common.commonutils;

public final class DialogCallback {
}
