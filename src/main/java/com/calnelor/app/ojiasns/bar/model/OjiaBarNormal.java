/*
 * Subclass of OjiaBar that adds no fields and carries the same data.
 */
package com.calnelor.app.ojiasns.bar.model;

public class OjiaBarNormal extends OjiaBar {

}
