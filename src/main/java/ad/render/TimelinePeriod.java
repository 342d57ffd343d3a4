/*
 * A class with no members, passed to and returned from getPeriod.
 */
package ad.render;

public class TimelinePeriod {
}
