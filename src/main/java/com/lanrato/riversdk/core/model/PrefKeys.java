package com.lanrato.riversdk.core.model;

/**
 * 偏好存储键名的基类，各平台在子类中定义自己的键名。
 */
public class PrefKeys {
}
