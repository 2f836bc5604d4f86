/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.velrazo.croberts.mantis.customviews;

public abstract class CustomViewBase {
}
