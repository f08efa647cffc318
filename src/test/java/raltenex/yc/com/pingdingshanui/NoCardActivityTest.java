package raltenex.yc.com.pingdingshanui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NoCardActivityTest {

    @Test
    public void noCardScreenIsDeclaredAndOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoCardActivity.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Robolectric.buildActivity(NoCardActivity.class, intent).setup();
    }
}
