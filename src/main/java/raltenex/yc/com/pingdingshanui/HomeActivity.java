/*
 * Hosts a two-tab screen in the fl_content container. onCreate binds the radio group, installs the
 * tab listener and adds HomeFragment only when the container is still empty. Checking rb_home or
 * rb_find replaces the container with a fresh fragment instance. onStart clears the "preserve"
 * preferences each time the activity becomes visible, discarding order data that CircleActivity
 * reads.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import raltenex.yc.com.pingdingshanui.fragment.FindFragment;
import raltenex.yc.com.pingdingshanui.fragment.HomeFragment;

public class HomeActivity extends ParentActivity {
    private RadioGroup radioGroup;
    private RadioButton findButton;
    private RadioButton homeButton;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        setupTabListener();
        addHomeFragment();
    }

    private void addHomeFragment() {
        fragmentManager = getFragmentManager();
        // A recreated activity may already have a restored fragment here; adding another would
        // stack two.
        if (fragmentManager.findFragmentById(R.id.fl_content) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_content, new HomeFragment());
        transaction.commit();
    }

    private void setupTabListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment destinationFragment = null;
                fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Each switch builds a new fragment instance. Any other id commits an empty
                // transaction.
                if (checkedId == R.id.rb_home) {
                    destinationFragment = new HomeFragment();
                    transaction.replace(R.id.fl_content, destinationFragment);
                } else if (checkedId == R.id.rb_find) {
                    destinationFragment = new FindFragment();
                    transaction.replace(R.id.fl_content, destinationFragment);
                }
                transaction.commit();
            }
        });
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        findButton = (RadioButton) findViewById(R.id.rb_find);
        homeButton = (RadioButton) findViewById(R.id.rb_home);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears session, order and TAC values every time this screen starts.
        SharedPreferences preferences = getSharedPreferences("preserve", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit1 = preferences.edit();
        edit1.clear();
        edit1.commit();
    }
}
