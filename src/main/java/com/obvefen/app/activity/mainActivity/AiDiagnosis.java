/*
 * Declares an activity with an empty body that only inherits BaseActivity.
 */
package com.obvefen.app.activity.mainActivity;

import com.obvefen.app.activity.base.BaseActivity;

public class AiDiagnosis extends BaseActivity {
}
