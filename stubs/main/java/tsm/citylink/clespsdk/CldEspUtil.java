/*
 * Stand-in of the loan service's launcher tsm.citylink.clespsdk.CldEspUtil (served by no
 * registry): the members the discover tab calls. There is no loan service to open; starting it
 * says so.
 */
package tsm.citylink.clespsdk;

import android.app.Activity;
import android.widget.Toast;

public class CldEspUtil {
    public static void CldEspVerify(String key, String mobile) {
    }

    public static void CldInitRes(int openEnter, int openExit, int closeEnter, int closeExit) {
    }

    public static void CldEspStart(Activity activity, String service) {
        Toast.makeText(activity, "服务暂不可用: " + service, Toast.LENGTH_SHORT).show();
    }
}
