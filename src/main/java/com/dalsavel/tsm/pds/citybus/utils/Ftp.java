package com.dalsavel.tsm.pds.citybus.utils;

import com.dalsavel.tsm.pds.citybus.ServerSetting;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTP 上传（日志上传 ZLogService 用）
 */
public class Ftp {
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final FTPClient ftpClient = new FTPClient();

    /**
     * @param host 服务器地址；写成 host:port 时，其中的端口代替 port
     */
    public Ftp(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /** 连接并登录，二进制被动模式 */
    public boolean ftpLogin() {
        String address = ServerSetting.applyFtp(host.indexOf(':') < 0 ? host + ":" + port : host);
        int colon = address.lastIndexOf(':');
        try {
            ftpClient.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, password)) {
                ZLog.d("--ftp login refused--" + ftpClient.getReplyString());
                ftpClient.disconnect();
                return false;
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            return true;
        } catch (IOException e) {
            ZLog.d("--ftp login failed--" + e);
            return false;
        }
    }

    /** 把本地目录（含子目录）上传到远程目录 remotePath 下的同名目录 */
    public boolean uploadDirectory(String localPath, String remotePath) {
        File dir = new File(localPath);
        if (!ftpClient.isConnected() || !dir.isDirectory()) {
            return false;
        }
        String target = (remotePath.endsWith("/") ? remotePath : remotePath + "/") + dir.getName();
        try {
            if (!ftpClient.makeDirectory(target)) {
                // 目录可能已存在：能进入即视为可用，再回到原工作目录
                String cwd = ftpClient.printWorkingDirectory();
                if (cwd == null || !ftpClient.changeWorkingDirectory(target) || !ftpClient.changeWorkingDirectory(cwd)) {
                    ZLog.d("--ftp mkdir failed--" + ftpClient.getReplyString());
                    return false;
                }
            }
            // 某个文件失败时其余文件照常上传，最后报告失败
            boolean uploaded = true;
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    if (!uploadDirectory(file.getPath(), target)) {
                        uploaded = false;
                    }
                } else {
                    try (InputStream in = new FileInputStream(file)) {
                        if (!ftpClient.storeFile(target + "/" + file.getName(), in)) {
                            ZLog.d("--ftp store failed--" + ftpClient.getReplyString());
                            uploaded = false;
                        }
                    }
                }
            }
            return uploaded;
        } catch (IOException e) {
            ZLog.d("--ftp upload failed--" + e);
            return false;
        }
    }

    /** 退出登录并断开 */
    public void ftpLogOut() {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (IOException e) {
            ZLog.d("--ftp logout failed--" + e);
        }
    }
}
