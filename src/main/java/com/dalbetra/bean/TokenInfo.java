/*
 * Request body for calls whose only parameter is the login token.
 */
package com.dalbetra.bean;

/**
 * 只带Token的请求参数
 */
public class TokenInfo {
	private String Token;

	public TokenInfo(String token) {
		super();
		Token = token;
	}
}
