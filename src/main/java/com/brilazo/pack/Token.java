/*
 * Holds the access token and the refresh token. With no setters and private fields, its values
 * arrive through deserialization and are only read afterwards.
 */
package com.brilazo.pack;

/**
 * Tokens de la API: el jwt va en la cabecera Authorization y jwt_refresh sirve para renovarlo.
 * Gson lo lee de las respuestas de auth/login y auth/refresh y lo guarda en "Token".
 */
public class Token {

	private String jwt;
	private String jwt_refresh;

	public Token() {
	}

	public String getJwt() {
		return jwt;
	}

	public String getJwt_refresh() {
		return jwt_refresh;
	}
}
