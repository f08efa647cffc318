package com.synenor.metrolpay.pci.metrol.RequestModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 业务请求的基类：tranCode（pay_action_0000NN）或 apiName（api_union 接口）选择交易，公开的字符串字段
 * 组成请求 JSON。
 */
public class JsonRequestModel {
    public String tranCode;
    public String apiName;

    /**
     * 所有非空的公开字段，作为 JSON 文本
     */
    public String getJsonParams() {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
