/*
 * An empty class with no fields, constructors or methods.
 */
package com.brilavia.android.base.flags;

public class Marker {

}
