package raltenex.yc.com.pingdingshanui.fragment;

import android.app.Fragment;

/** The home tab of HomeActivity. */
public class HomeFragment extends Fragment {
}
