package com.synenor.metrolpay.pci.metrol.Utils;

import com.dalsavel.tsm.pds.citybus.ServerSetting;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 日志上传：登录 FTP 后把文件传到 /客户号/log/文件名（FTP 服务器设置 server.ftp 生效时连其地址）
 */
public class FtpUtils {
    private static FtpUtils instance;
    private FTPClient ftpClient;

    public static synchronized FtpUtils getInstance() {
        if (instance == null) {
            instance = new FtpUtils();
        }
        return instance;
    }

    public boolean initFTPSetting(String host, int port, String user, String password) {
        try {
            ftpClient = new FTPClient();
            ftpClient.setConnectTimeout(10000);
            String address = ServerSetting.applyFtp(host + ":" + port);
            int colon = address.lastIndexOf(':');
            ftpClient.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                ftpClient.disconnect();
                return false;
            }
            if (ftpClient.login(user, password)) {
                return true;
            }
            closeQuietly();
            return false;
        } catch (Exception e) {
            Utils.printException(e);
            closeQuietly();
            return false;
        }
    }

    public boolean uploadLog(String filePath, String fileName, String customerId) {
        try {
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            for (String dir : new String[]{customerId, "log"}) {
                if (!ftpClient.changeWorkingDirectory(dir)) {
                    ftpClient.makeDirectory(dir);
                    ftpClient.changeWorkingDirectory(dir);
                }
            }
            InputStream in = new FileInputStream(filePath);
            try {
                return ftpClient.storeFile(fileName, in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Utils.printException(e);
            return false;
        } finally {
            closeQuietly();
        }
    }

    private void closeQuietly() {
        try {
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.logout();
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        try {
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
    }
}
