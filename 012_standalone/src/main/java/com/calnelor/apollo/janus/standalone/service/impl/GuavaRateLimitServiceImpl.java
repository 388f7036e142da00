/*
 * Keeps named Guava RateLimiter instances in a static concurrent map, keyed by prefix, "-" and
 * limiter name, so every caller of this service shares the same limiters. The create method
 * registers a limiter under the composed key. The update, getRate and tryAcquire methods look it
 * up again under that same key, so create must run first for a given prefix and name. Acquiring
 * never waits: tryAcquire answers at once whether the permits are free.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.google.common.util.concurrent.RateLimiter;
import com.calnelor.apollo.janus.standalone.service.IRateLimitService;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class GuavaRateLimitServiceImpl implements IRateLimitService {

  private static final Logger log = LoggerFactory.getLogger(GuavaRateLimitServiceImpl.class);
  private static final String DELIMITER = "-";
  /**
   * Because the map is static, limiters live for the whole process. Example key: prefix "p1" with
   * name "api" gives "p1-api".
   */
  private static final Map<String, RateLimiter> PUB_CODE_LIMITER_MAP = new ConcurrentHashMap<>();

  @Override
  public boolean create(String prefix, String limiterName, long permitsPerSecond) {
    try {
      // putIfAbsent keeps any limiter already stored, so a second create with a different rate
      // leaves the old rate in place and still returns true; call update to change the rate.
      PUB_CODE_LIMITER_MAP.putIfAbsent(prefix + DELIMITER + limiterName,
        RateLimiter.create(permitsPerSecond));
      return true;
    } catch (Exception e) {
      log.error(ErrorUtils.getStackMsg(e));
      return false;
    }
  }

  @Override
  public boolean update(String prefix, String limiterName, long permitsPerSecond) {
    RateLimiter rateLimiter = PUB_CODE_LIMITER_MAP.get(prefix + DELIMITER + limiterName);
    // Assert.notNull throws IllegalArgumentException with this message when no limiter was created
    // for the key.
    Assert.notNull(rateLimiter, "Please initialize limiter [" + limiterName + "] before use!");
    rateLimiter.setRate(permitsPerSecond);
    return true;
  }

  @Override
  public double getRate(String prefix, String limiterName) {
    RateLimiter rateLimiter = PUB_CODE_LIMITER_MAP.get(prefix + DELIMITER + limiterName);
    return rateLimiter.getRate();
  }

  @Override
  public boolean tryAcquire(String prefix, String limiterName) {
    // Takes a single permit through the three-argument overload.
    return tryAcquire(prefix, limiterName, 1);
  }

  @Override
  public boolean tryAcquire(String prefix, String limiterName, int permits) {
    RateLimiter rateLimiter = PUB_CODE_LIMITER_MAP.get(prefix + DELIMITER + limiterName);
    Assert.notNull(rateLimiter, "Please initialize limiter [" + limiterName + "] before use!");
    // Returns false at once, without waiting, when the requested permits are not available at the
    // current rate.
    return rateLimiter.tryAcquire(permits);
  }

  @Override
  public boolean isExists(String prefix, String limiterName) {
    return PUB_CODE_LIMITER_MAP.containsKey(prefix + DELIMITER + limiterName);
  }

}
