package com.evmetix.library;

/**
 * 异常类型
 *
 */
public enum CloudError {
	// 动态库初始化失败
	DTK,
	
	// 获取成功
	SUCCESS,
		
	//生成密码异常
	GEN_FAIL,

	// 安全错误
	ERR_SECURITY,

	// 传参错误
	ERR_PARAMS,
	
	//传参为空
	ERR_PARAMS_EMPTY,

	// 鉴权失败
	ERR_AUTH,

	// 任务进行错误
	ERR_PROCESS,

	// 空值错误
	ERR_NULL,

	// 网关错误
	ERR_GATEWAY,
	
	// 未更新
	ERR_NOT_UPDATE,
	
	// 长度错误
	ERR_Length,
	// 线程建立数
	ERR_THREAD_NUM,
	
	// json错误
	ERR_JSON,
	
	// 数据错误
	ERR_NOT_DATA,
	
	//校验和错误
	ERR_CRC,
	
	//卡片锁定错误
	ERR_CARD_LOCK,
	
	//权限不足错误
	ERR_ROOT,
	
	//密钥无效错误
	ERR_TOKEN,
	
	//卡片不存在
	ERR_NOT_CARD,
	
	//userid不存在
	ERR_NOT_USERID,
	
	//其他错误
	ERR_OTHER;
}
