/*
 * Empty interface that only marks implementing types; it declares no methods.
 */
package com.ixnelix.tourweaver.a;

public interface Marker {
}
