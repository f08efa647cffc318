package raltenex.yc.com.pingdingshanui.fragment;

import android.app.Fragment;

/** The find tab of HomeActivity. */
public class FindFragment extends Fragment {
}
