/*
 * Declares an empty public class in the Selenium package, with no members.
 */
package Selenium;

public class Proxy {
}
