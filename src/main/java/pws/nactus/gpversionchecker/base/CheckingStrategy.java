/*
 * How often checks may run; ONE_PER_DAY is the only value.
 */
package pws.nactus.gpversionchecker.base;

public enum CheckingStrategy {
    ONE_PER_DAY
}
