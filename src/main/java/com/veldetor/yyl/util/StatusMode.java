/*
 * Enumerates contact presence states. Reordering or inserting values shifts the ordinals of the
 * values after them.
 */
package com.veldetor.yyl.util;

/**
 * 好友在线状态：Smack 的 Presence.Mode 各值，加上离线。联系人表按序号保存。
 */
public enum StatusMode {
	chat, available, away, xa, dnd, offline
}
