package com.lanrato.riversdk.core.constant;

/**
 * 各平台共用的SDK常量，平台常量类继承它
 */
public class SdkConstants {
}
