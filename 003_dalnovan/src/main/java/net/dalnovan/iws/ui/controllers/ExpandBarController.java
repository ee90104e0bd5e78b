/*
 * Declares an empty controller class with no fields or behaviour.
 */
package net.dalnovan.iws.ui.controllers;

public class ExpandBarController {
}
