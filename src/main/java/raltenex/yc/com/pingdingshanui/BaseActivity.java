package raltenex.yc.com.pingdingshanui;

import android.app.Activity;
import android.widget.TextView;

/**
 * Base of the UnionPay screens: starts the UnionPay control with an order's tn and mode, and shows
 * the screen's introduction.
 */
public abstract class BaseActivity extends Activity {

	public abstract void startUnionPay(Activity activity, String tn, String mode);

	public abstract void showIntroText(TextView tvInfo);
}
