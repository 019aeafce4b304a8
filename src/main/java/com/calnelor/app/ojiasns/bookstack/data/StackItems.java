/*
 * Holds a public list of strings and has no behavior of its own.
 */
package com.calnelor.app.ojiasns.bookstack.data;

import java.util.List;

public class StackItems {
    public List<String> items;
}
