/*
 * Declares an empty activity type based on the app's BaseActivity.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import com.cyvidor.cjreader.sdk.view.BaseActivity;

public class FileBrowserActivity extends BaseActivity{
	
}
