/*
 * Activity variant that launches UnionPay through UPPayAssistEx and shows the setup steps for the
 * jar-based integration.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.Activity;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;

/**
 * JAR工程
 */
public class JARActivity extends BaseActivity {
	
	@Override
	public void startUnionPay(Activity activity, String tn, String mode) {
		// Only the transaction number and mode are forwarded; the other two arguments are passed
		// as null.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);

	}
	@Override
	public void showIntroText(TextView tvInfo) {
		tvInfo.setText("接入指南："
				+ "\n1:拷贝sdkPro目录下的UPPayAssistEx.jar到libs目录下"
				+ "\n2:根据需要拷贝sdkPro/jar/data.bin至工程的assets目录下"
				+ "\n3:根据需要拷贝sdkPro/jar/XXX/XXX.so到libs目录下"
				+ "\n4:根据需要拷贝sdkPro/jar/UPPayPluginExPro.jar到工程的libs目录下"
				+ "\n5:获取tn后通过UPPayAssistEx.startPay(...)方法调用控件");
	}
}
