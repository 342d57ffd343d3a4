/*
 * An immutable value that holds an expiry time in milliseconds, a permanent flag and a retry
 * count, with no behavior of its own.
 */
package ad.render;

public final class ExpiringToken {

  public final long expiryMillis;
  public final boolean permanent;
  public final int retryCount;

  public ExpiringToken(long expiryMillis, boolean permanent, int retryCount) {
    this.expiryMillis = expiryMillis;
    this.permanent = permanent;
    this.retryCount = retryCount;
  }

}
