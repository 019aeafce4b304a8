package com.calnelor.app.ojiasns.filebrowser;

import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

/**
 * Has no members; all behaviour comes from BaseToolBarActivity.
 */
public class FileBrowserActivity extends BaseToolBarActivity {


}
