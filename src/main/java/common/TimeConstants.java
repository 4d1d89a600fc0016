package common;

/** Durations in milliseconds. */
public class TimeConstants {

  public static final long DAY = 24 * 60 * 60 * 1000L;
}
