/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter.
 * The stand-in Places service matches every place in its list, so a filter narrows nothing.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
