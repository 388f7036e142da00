package com.calnelor.apollo.janus.standalone.utils.userCenter;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户中心 token（HMAC 签名的 JWT）校验并取出 claims，校验失败（签名错误、过期、格式错误）返回 null
 */
public class JwtDecoder {

    private static final Logger log = LoggerFactory.getLogger(JwtDecoder.class);

    public static Map<String, String> decode(String token, String secret) {
        try {
            DecodedJWT jwt = JWT.decode(token);
            Algorithm algorithm;
            switch (String.valueOf(jwt.getAlgorithm())) {
                case "HS384":
                    algorithm = Algorithm.HMAC384(secret);
                    break;
                case "HS512":
                    algorithm = Algorithm.HMAC512(secret);
                    break;
                default:
                    algorithm = Algorithm.HMAC256(secret);
            }
            jwt = JWT.require(algorithm).build().verify(jwt);
            Map<String, String> claims = new HashMap<>();
            for (Map.Entry<String, Claim> entry : jwt.getClaims().entrySet()) {
                Object value = entry.getValue().as(Object.class);
                claims.put(entry.getKey(), value == null ? null : String.valueOf(value));
            }
            return claims;
        } catch (JWTVerificationException e) {
            log.info("token 校验失败: {}", e.getMessage());
            return null;
        }
    }
}
