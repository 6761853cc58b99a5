package model;

import java.io.Serializable;

/**
 * The "daily_bonus" object of a user, carried into its session. No part of it is read.
 */
public class DailyBonus implements Serializable {
}
