/*
 * Declares an empty public class in the Selenium package.
 */
package Selenium;

public class Deneme {
}
