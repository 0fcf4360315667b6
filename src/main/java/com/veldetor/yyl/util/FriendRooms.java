package com.veldetor.yyl.util;

/**
 * 服务器上的一个聊天室（Smack.getConferenceRoom 列表的元素）
 */
public class FriendRooms {
}
