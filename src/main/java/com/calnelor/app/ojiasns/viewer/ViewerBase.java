/*
 * Abstract base type that declares no members or behaviour.
 */
package com.calnelor.app.ojiasns.viewer;

public abstract class ViewerBase {

}
