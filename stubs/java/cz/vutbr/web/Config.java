/*
 * Stand-in (stubs/) for jStyleParser's logging switch, which the served jStyleParser 3.2 does not
 * have: the style sheet loader turns it off. jStyleParser 3.2 logs through slf4j, whose settings
 * decide what it logs; nothing reads this switch.
 */
package cz.vutbr.web;

public final class Config {

    /** Whether jStyleParser logs. */
    public static boolean LOGGING_ENABLED = true;

    private Config() {
    }
}
