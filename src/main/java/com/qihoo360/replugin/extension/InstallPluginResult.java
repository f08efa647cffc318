package com.qihoo360.replugin.extension;

public enum InstallPluginResult {
    SUCCEED, // 成功
    V5_FILE_BUILD_FAIL, // 生成V5文件失败
    V5_FILE_UPDATE_FAIL, // 更新V5文件失败
    
    READ_PKG_INFO_FAIL, // 读取插件包信息失败
    VERIFY_VER_FAIL, // 插件版本验证失败
    COPY_APK_FAIL // 拷贝apk文件失败
}
