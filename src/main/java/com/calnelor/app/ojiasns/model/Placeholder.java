/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.calnelor.app.ojiasns.model;

public class Placeholder {
}
