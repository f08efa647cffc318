/*
 * Serialises access to a named lock file across threads and processes. Each path gets one
 * single-permit semaphore, stored in a static map and shared by every instance in this process.
 * File locking on the path's channel then coordinates with other processes. Callers get an
 * instance from forName or forPath, then call lock or tryLock, then unlock, and finally close.
 * When report type 4 is configured, no file is opened and only the semaphore serialises callers.
 * getLockPath builds the file path from a directory chosen once per process.
 */
package com.a.a.b.persistence;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.a.a.stats.StatAgentConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public final class FileLocker implements Closeable {
    /**
     * Empty until the first getLockPath call picks a directory; after that every later call reuses
     * it.
     */
    private static String lockDir = "";

    private boolean enabled;
    private RandomAccessFile file;
    private FileChannel channel;
    private FileLock lock;
    private Semaphore semaphore;
    private boolean held;
    private String path;
    /**
     * Maps each path to its shared single-permit semaphore. Entries are added under the class lock
     * and never removed, so all instances for one path keep using the same permit.
     */
    private static HashMap openLocks = new HashMap();

    /**
     * 构造函数
     *
     * @param path
     */
    private FileLocker(String path) {
        this.file = null;
        this.channel = null;
        this.lock = null;
        this.enabled = true;
        this.path = path;
        // With report type 4 set, open skips creating the file and lock calls only take the
        // semaphore.
        this.enabled = !StatAgentConfig.hasReportType(4);
        open();
    }

    /**
     * 打开文件
     */
    private void open() {
        // Looks up or creates the path's semaphore atomically, so two instances for the same path
        // cannot end up with different semaphores.
        synchronized (FileLocker.class) {
            if (openLocks.containsKey(path)) {
                this.semaphore = (Semaphore) openLocks.get(this.path);
            } else {
                this.semaphore = new Semaphore(1);
                openLocks.put(this.path, this.semaphore);
            }
        }

        if (enabled) {
            try {
                File ff = new File(path);
                // Creates missing parent directories and an empty file. A failure here is only
                // logged; the RandomAccessFile below may then throw, leaving channel null.
                if (!ff.getParentFile().exists()) {
                    ff.getParentFile().mkdirs();
                }
                if (!ff.exists()) {
                    try {
                        ff.createNewFile();
                    } catch (IOException e) {
                        CodecUtil.log("FL", "", e);
                    }
                }

                // The file is opened read-write because an exclusive FileChannel lock needs a
                // writable channel.
                this.file = new RandomAccessFile(path, "rw"); // 读取文件
                this.channel = this.file.getChannel(); // 获取文件通道
            } catch (FileNotFoundException e) {
                CodecUtil.log("FL", "", e);
            }
        }
    }

    /**
     * 尝试获取锁(非阻塞)
     *
     * @return 是否获得锁
     */
    public boolean tryLock() throws InterruptedException {
        try {
            // This waits for the in-process permit; only the file lock below is attempted without
            // waiting. A false result still leaves the permit held, so the caller must call
            // unlock.
            this.semaphore.acquire();
            this.held = true;
            if (enabled) {
                CodecUtil.log("FL", "tryLock");
                // After close has nulled the channel, the file is reopened here so the instance
                // can be locked again.
                if (this.channel == null) {
                    this.open();
                }
                try {
                    if (this.channel == null)
                        return false;
                    // FileChannel.tryLock returns null when another process already holds the file
                    // lock; any exception is also turned into false.
                    this.lock = this.channel.tryLock();
                } catch (Exception ex) {
                    return false;
                }
                return this.lock != null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 获取锁(阻塞)
     *
     * @throws InterruptedException
     *
     */
    public void lock() throws IOException, InterruptedException {
        try {
            // Taking the semaphore first keeps two instances in this process off the same file,
            // since a second FileChannel lock on it in one JVM would throw
            // OverlappingFileLockException.
            this.semaphore.acquire();
            // held is set before the file lock is tried, so after an exception the permit stays
            // taken until unlock or close.
            this.held = true;
            if (enabled) {
                CodecUtil.log("FL", "lock");
                if (this.channel == null) {
                    this.open();
                }
                // Blocks until no other process holds the file lock.
                this.lock = this.channel.lock();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 解锁
     */
    public void unlock() {
        // Only the instance that took the permit releases it, after its file lock, so repeated
        // unlock calls cannot admit two holders.
        if (enabled && this.lock != null) {
            CodecUtil.log("FL", "unlock");
            try {
                this.lock.release();
                this.lock = null;
            } catch (Exception ex) {
            }
        }
        if (this.held) {
            this.held = false;
            this.semaphore.release();
        }
    }

    /**
     * 释放资源(close,unlock,FileLocker失效)
     */
    @Override
    public synchronized void close() {
        // Releases the file lock and permit before the channel is closed, because a channel cannot
        // release its lock after closing.
        this.unlock();
        if (enabled) {
            if (this.channel != null) {
                CodecUtil.log("FL", "close");
                try {
                    this.channel.close();
                    this.channel = null;
                } catch (Exception ex) {
                }
            }
            if (this.file != null) {
                try {
                    this.file.close();
                    this.file = null;
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        // Returns the permit and file handle if an instance is garbage collected without close.
        this.close();
    }

    /**
     * 获取Lock的保存路径
     *
     * @param context
     * @param lockKey
     * @return
     */
    public static String getLockPath(Context context, String lockKey) {
        if (TextUtils.isEmpty(lockDir)) {
            // Uses the app's external files subdirectory when external storage is mounted and it
            // is available; otherwise it uses a dcsdk folder under internal files.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File externalFileDir = context.getExternalFilesDir("dcsdk");
                if (externalFileDir == null) {
                    lockDir = context.getFilesDir().getPath() + File.separator
                            + "dcsdk";
                } else {
                    lockDir = externalFileDir.getPath();
                }
            } else {
                lockDir = context.getFilesDir().getPath() + File.separator
                        + "dcsdk";
            }
            FileUtil.ensureDir(lockDir);
        }
        // For example, key "report" gives "<lockDir>/report.lock".
        return lockDir + File.separator + lockKey + ".lock";
    }

    /**
     * 构造对象
     *
     * @param context
     * @param key
     * @return
     */
    public static FileLocker forName(Context context, String key) {
        return forPath(getLockPath(context, key));
    }

    /**
     * 构造对象
     *
     * @param path
     * @return
     */
    public static synchronized FileLocker forPath(String path) {
        // Every call opens a new file handle, which close() releases. The semaphore lookup in
        // open() is guarded by the class lock, so it is not raced.
        return new FileLocker(path);
    }

}
