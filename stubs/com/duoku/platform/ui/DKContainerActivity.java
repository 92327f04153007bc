// Stand-in for the Duoku platform SDK's sign-in screen: sign-in is not rebuilt here, so it is an
// empty Activity; the reply comes through DkPlatform.
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
