/*
 * Declares no fields, so the keys of its object are ignored when it is filled, and only the
 * object's presence is kept.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * The recommendChatRoom of a getCircleById reply; none of its members is read.
 */
public class RecommendChatRoomInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
