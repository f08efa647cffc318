/*
 * Shows the activity_nocard layout, with no behaviour beyond ParentActivity.
 */
package raltenex.yc.com.pingdingshanui;

import android.os.Bundle;

public class NoCardActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nocard);
	}
}
