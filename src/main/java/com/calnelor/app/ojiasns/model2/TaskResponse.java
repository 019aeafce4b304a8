/*
 * Wraps a list of Task entries in its data field.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class TaskResponse extends BaseModel {
    public ArrayList<Task> data;
}
