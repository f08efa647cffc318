package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.dalsavel.tsm.pds.citybus.utils.ZLogService;
import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

/** The log upload: today's log folder reaches the FTP server (Apache FtpServer on 127.0.0.1). */
@RunWith(AppTestRunner.class)
public class ZLogServiceTest {
    @Rule
    public TemporaryFolder ftpRoot = new TemporaryFolder();

    @Test
    public void todaysLogFolderIsUploaded() throws Exception {
        Calendar calendar = Calendar.getInstance();
        File day = new File(Environment.getExternalStorageDirectory(),
                "TsmLogs/" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
        day.mkdirs();
        Files.write(new File(day, "tsm.log").toPath(), "started\n".getBytes(StandardCharsets.UTF_8));

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(ftpRoot.getRoot().getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer ftp = factory.createServer();
        ftp.start();
        Listener started = factory.getListener("default");
        System.setProperty(ServerSetting.FTP_PROPERTY, "127.0.0.1:" + started.getPort());
        try {
            Robolectric.buildService(ZLogService.class).create().startCommand(0, 1);
            File uploaded = new File(ftpRoot.getRoot(), day.getName() + "/tsm.log");
            for (long end = System.currentTimeMillis() + 20000; !uploaded.isFile() || uploaded.length() == 0; ) {
                if (System.currentTimeMillis() > end) {
                    fail("not uploaded");
                }
                Thread.sleep(50);
            }
            assertEquals("started\n", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
        } finally {
            System.clearProperty(ServerSetting.FTP_PROPERTY);
            ftp.stop();
        }
    }
}
