package com.lanrato.riversdk.component.handler;

/**
 * 各平台组件（如商店）实现的处理器
 */
public interface ComponentHandler {
}
