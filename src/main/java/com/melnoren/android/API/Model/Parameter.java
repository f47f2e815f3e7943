/*
 * Empty class with no fields or methods of its own.
 */
package com.melnoren.android.API.Model;

public class Parameter {
}
