/*
 * Toolbar activity subclass that adds no fields or methods of its own.
 */
package com.calnelor.app.ojiasns.viewer;

import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

public class MoreSettingActivity extends BaseToolBarActivity {

}
